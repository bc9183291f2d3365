/*
 * Settles crash rows after an upload attempt. The crash dao runs CrashRowsTask with mode 1 on
 * success and mode 0 on failure, each through CoroutineUtils.execute on the dao's database.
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

internal suspend fun CrashRepository.cleanupSentStats(
    result: NetworkResponse,
    list: ArrayList<Int?>,
    db: ZennonixDB
) {
    when {
        result.isSuccess -> {
            val dao = db.getCrashDao()
            CoroutineUtils.execute(dao.database, CrashRowsTask(dao, list, 1))
            ModuleBase.registeredModules
            f0_2.n()
            return
        }
        else -> {
            val dao = db.getCrashDao()
            CoroutineUtils.execute(dao.database, CrashRowsTask(dao, list, 0))
            // FlushSessionsAction runs only for an UNKNOWN_HOST failure, against appDatabase, and
            // before the trailing calls.
            if (result.failureReason == FailureReason.UNKNOWN_HOST) withDatabase(appDatabase) { FlushSessionsAction(list, this@cleanupSentStats)(it) }
            Objects.toString(list)
            ModuleBase.registeredModules
            f0_2.n()
        }
    }
}
