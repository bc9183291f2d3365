/*
 * Loads the EngagementStats row whose rowId matches the given id, using a query with one
 * placeholder and a new CancellationSignal that is passed to the cancellable query call.
 */
package app.engagement

import android.os.CancellationSignal
import androidx.room.y_2
import database.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

class QueryStatsByRowIdLambda(private val rowId: Int)
    {
    suspend fun invoke(database: com.zoho.zennonix.core.ZennonixDB?): Any? {
        val dao = database!!.f()
        val query = y_2.m(1, "SELECT * FROM EngagementStats WHERE rowId = ?")
        query.w(1, rowId.toLong())
        val signal = CancellationSignal()
        return CoroutineUtils.runQueryCancellable(dao.db, signal, DaoQueryAction(dao, query, 2))
    }
}
