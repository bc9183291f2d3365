/*
 * Loads the EngagementStats row whose rowId matches the given id, using a query with one
 * placeholder and a new CancellationSignal that is passed to the cancellable query call.
 */
package app.engagement

import android.os.CancellationSignal
import androidx.room.RoomSQLiteQuery
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

class QueryStatsByRowIdLambda(private val rowId: Int)
    {
    suspend fun invoke(database: com.zoho.zennonix.core.ZennonixDB?): Any? {
        val dao = database!!.getEngagementDao()
        val query = RoomSQLiteQuery.acquire("SELECT * FROM EngagementStats WHERE rowId = ?", 1)
        query.bindLong(1, rowId.toLong())
        val signal = CancellationSignal()
        return CoroutineUtils.execute(dao.database, signal, DaoQueryAction(dao, query, 2))
    }
}
