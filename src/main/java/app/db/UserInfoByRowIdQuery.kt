/*
 * Loads the user record with a given rowId through a parameterised Room query, run via
 * CoroutineUtils with a cancellation signal. It returns null when no row matches.
 */
package app.db

import android.os.CancellationSignal

import androidx.room.RoomSQLiteQuery

import com.zoho.zennonix.core.ZennonixDB

import app.util.CoroutineUtils

internal class UserInfoByRowIdQuery(private val rowId: Int) : suspend (ZennonixDB) -> BatchRecord? {
    override suspend fun invoke(database: ZennonixDB): BatchRecord? {
        val dao = database.getUserDao()
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ZennonixUserInfo WHERE rowId = ?", 1)
        // Bind indexes start at 1, so rowId 7 produces WHERE rowId = 7 for the single declared
        // argument.
        query.bindLong(1, rowId.toLong())
        val signal = CancellationSignal()
        return CoroutineUtils.execute(dao.database, signal, DaoQueryCallable(dao, query, 1))
    }
}
