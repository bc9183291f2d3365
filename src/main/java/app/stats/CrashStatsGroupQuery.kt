package app.stats

import android.os.CancellationSignal
import androidx.room.y_2
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

suspend fun ZennonixDB.crashStatsGroupQuery(): List<StatsRange> {
    val statsDao = d()
    // Grouping by all three selected columns returns each distinct combination once, one
    // StatsRange per row.
    val query = y_2.m(
        0,
        "SELECT deviceRowId, userRowId, firstAttemptTimestamp FROM CrashStats GROUP BY deviceRowId, userRowId, firstAttemptTimestamp"
    )
    return CoroutineUtils.query(statsDao.db, CancellationSignal(), StatsQueryCallable(statsDao, query, 0))
}
