package app.stats

import androidx.lifecycle.f0_2
import app.purge.DaoPurgeAction
import app.pushsync.DeleteCallable
import app.pushsync.LongArgCallable
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB
import java.util.Calendar

/**
 * Runs three steps on the stats DAO in this order: delete for manager.maxSyncFailures, the
 * timestamp step, then purge.
 */
internal suspend fun ZennonixDB.errorStatsCleanup(manager: CrashRepository, calendar: Calendar): ErrorStatsDao {

    val statsDao = this.getStatsDao()

    CoroutineUtils.execute(statsDao.database, DeleteCallable(manager.maxSyncFailures, 1, statsDao))

    // The calendar is read once, so this millisecond value is the cut-off used here.
    val timeStamp = calendar.timeInMillis

    CoroutineUtils.execute(statsDao.database, LongArgCallable(2, timeStamp, statsDao))

    CoroutineUtils.execute(statsDao.database, DaoPurgeAction(statsDao, 3))

    f0_2.n()

    return statsDao
}
