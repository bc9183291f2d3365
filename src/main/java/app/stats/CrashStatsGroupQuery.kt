/*
 * Lists each distinct device, user and first-attempt timestamp group in CrashStats, running the
 * query with a cancellation signal.
 */
package app.stats

import android.os.CancellationSignal
import androidx.room.RoomSQLiteQuery
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

@Suppress("UNCHECKED_CAST")
suspend fun ZennonixDB.crashStatsGroupQuery(): List<StatsRange> {
    val statsDao = getCrashDao()
    // The query has no placeholders, so it takes zero bind arguments.
    val query = RoomSQLiteQuery.acquire(
        "SELECT deviceRowId, userRowId, firstAttemptTimestamp FROM CrashStats GROUP BY deviceRowId, userRowId, firstAttemptTimestamp",
        0
    )
    // The untyped result is cast to a list of StatsRange.
    return CoroutineUtils.execute(statsDao.database, CancellationSignal(), StatsQueryCallable(statsDao, query, 0)) as List<StatsRange>
}
