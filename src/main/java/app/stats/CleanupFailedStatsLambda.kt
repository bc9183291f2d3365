/*
 * Settles the stats dao's rows after an upload attempt. On success it runs NonFatalRowsTask with
 * mode 2, and on failure with mode 1, each inside the dao's database through
 * CoroutineUtils.execute.
 */
package app.stats

import androidx.lifecycle.f0_2
import com.zoho.zennonix.core.ZennonixDB
import app.core.withDatabase
import app.network.FailureReason
import app.network.NetworkResponse
import app.util.CoroutineUtils
import core.ModuleBase
import java.util.Objects

internal suspend fun CrashRepository.cleanupFailedStats(
    result: NetworkResponse,
    list: ArrayList<Int?>,
    db: ZennonixDB
) {
    when {
        result.isSuccess -> {
            val dao = db.getStatsDao()
            CoroutineUtils.execute(dao.database, NonFatalRowsTask(dao, list, 2))
            ModuleBase.registeredModules
            f0_2.n()
            return
        }
        else -> {
            val dao = db.getStatsDao()
            CoroutineUtils.execute(dao.database, NonFatalRowsTask(dao, list, 1))
            Objects.toString(list)
            ModuleBase.registeredModules
            f0_2.n()
            // Only an UNKNOWN_HOST failure also runs UpdateRetryCountsAction against appDatabase,
            // after the mode-1 task has run.
            if (result.failureReason == FailureReason.UNKNOWN_HOST) withDatabase(appDatabase) { UpdateRetryCountsAction(list, this@cleanupFailedStats)(it) }
        }
    }
}
