/*
 * Settles ANR rows after an upload attempt. AnrRowsTask runs on the ANR dao's database with mode 1
 * on success and mode 0 on failure. On an UNKNOWN_HOST failure, saveStats then applies
 * AnrUpdateTask with the repository's lastTimestamp to the same list.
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

internal suspend fun StatsRepository.cleanupStats(
    result: NetworkResponse,
    list: ArrayList<Int?>,
    db: ZennonixDB
) {
    when {
        result.isSuccess -> {
            val statsDao = db.getAnrDao()
            CoroutineUtils.execute(statsDao.database, AnrRowsTask(statsDao, list, 1))
            ModuleBase.registeredModules
            f0_2.n()
            return
        }
        else -> {
            val statsDao = db.getAnrDao()
            // The mode values follow cleanupSentStats: 1 on success, 0 on failure.
            CoroutineUtils.execute(statsDao.database, AnrRowsTask(statsDao, list, 0))
            // On an unknown-host failure saveStats runs after the row transaction, through
            // database rather than the db passed in.
            if (result.failureReason == FailureReason.UNKNOWN_HOST) withDatabase(database) { saveStats(list, it) }
            Objects.toString(list)
            ModuleBase.registeredModules
            f0_2.n()
        }
    }
}
