package app.stats

import android.os.CancellationSignal
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

internal class NonFatalStatsGroupLambda : suspend (ZennonixDB) -> List<NonFatalStatsGroup> {
    override suspend fun invoke(database: ZennonixDB): List<NonFatalStatsGroup> {
        val dao = database.i()
        // Grouping on all three columns gives one row per device, user and first-attempt
        // combination. The 0 means no arguments are bound.
        val statement = androidx.room.y_2.m(0, "SELECT deviceRowId, userRowId, firstAttemptTimestamp FROM NonFatalStats GROUP BY deviceRowId, userRowId, firstAttemptTimestamp")
        val queryContext = CancellationSignal()
        val block = NonFatalStatsGroupCallable(dao, statement, 1)

        val result = CoroutineUtils.query(dao.database, queryContext, block)
        return result
    }

}
