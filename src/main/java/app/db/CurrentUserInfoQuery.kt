/*
 * Fetches the single stored user row flagged as current, running a Room query through
 * CoroutineUtils with a fresh cancellation signal and returning the record, or null.
 */
package app.db

import android.os.CancellationSignal

import androidx.room.RoomSQLiteQuery

import com.zoho.zennonix.core.ZennonixDB

import app.util.CoroutineUtils

internal class CurrentUserInfoQuery : suspend (ZennonixDB) -> BatchRecord? {
    override suspend fun invoke(database: ZennonixDB): BatchRecord? {
        val dao = database.getUserDao()
        // The query has no bind arguments. LIMIT 1 yields at most one row even if several rows
        // carry isCurrent = 1.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ZennonixUserInfo WHERE isCurrent = 1 LIMIT 1", 0)
        val signal = CancellationSignal()
        return CoroutineUtils.execute(dao.database, signal, DaoQueryCallable(dao, query, 2))
    }
}
