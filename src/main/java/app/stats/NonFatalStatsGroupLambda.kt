/*
 * Lists each distinct combination of deviceRowId, userRowId and firstAttemptTimestamp in
 * NonFatalStats. It runs a parameterless grouped query on the stats DAO's database and returns the
 * rows as StatsRange items.
 */
package app.stats

import android.os.CancellationSignal
import androidx.room.RoomSQLiteQuery
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

internal class NonFatalStatsGroupLambda : suspend (ZennonixDB) -> List<StatsRange> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(database: ZennonixDB): List<StatsRange> {
        val dao = database.getStatsDao()
        val statement = RoomSQLiteQuery.acquire("SELECT deviceRowId, userRowId, firstAttemptTimestamp FROM NonFatalStats GROUP BY deviceRowId, userRowId, firstAttemptTimestamp", 0)
        val queryContext = CancellationSignal()
        val block = StatsQueryCallable(dao, statement, 1)

        // Generic types are erased, so this cast does not check the elements; a wrong element type
        // would show up only when an item is read.
        return CoroutineUtils.execute(dao.database, queryContext, block) as List<StatsRange>
    }

}
