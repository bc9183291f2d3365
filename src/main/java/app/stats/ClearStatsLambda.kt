/*
 * Inserts a non-fatal error stats record through the stats DAO, running the insert on that DAO's
 * database via CoroutineUtils.
 */
package app.stats

import androidx.lifecycle.f0_2
import app.pushsync.RoomCallable
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

internal suspend fun ZennonixDB.insertNonFatalStat(statsEntry: ErrorStatsRecord) {
    val statsDao = this.getStatsDao()
    CoroutineUtils.execute(statsDao.database, RoomCallable(4, statsDao, statsEntry))
    f0_2.n()
}
