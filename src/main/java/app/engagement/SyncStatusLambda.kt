/*
 * Records the outcome of one sync for the stats row rowId by running a StatsStatementTask in a
 * transaction, with flag 1 on success and 0 on failure. For unknown-host or throttling failures it
 * also reads repository.syncLazy and then runs ActivityTracker for the row through
 * CoroutineHelper.
 */
package app.engagement

import androidx.lifecycle.f0_2
import com.zoho.zennonix.core.ZennonixDB
import app.util.CoroutineUtils
import app.core.withDatabase
import app.network.FailureReason
import app.network.NetworkResponse2

class SyncStatusLambda
    (private val status: NetworkResponse2, private val rowId: Int, private val repository: EngagementRepository)
    {
    suspend fun invoke(database: com.zoho.zennonix.core.ZennonixDB?) {
        val crashDao = database!!.getEngagementDao()
        if (status.isSuccess) {
            CoroutineUtils.execute(crashDao.database, StatsStatementTask(crashDao, rowId, 1))
        } else {
            CoroutineUtils.execute(crashDao.database, StatsStatementTask(crashDao, rowId, 0))
            val reason = status.failureReason
            // Any other failure reason only updates the row.
            if (reason == FailureReason.UNKNOWN_HOST || reason == FailureReason.URL_THROTTLING_ERROR) {
                reason.toString()
                f0_2.n()
                repository.startTime.get()
                f0_2.n()
                withDatabase(repository.db) { PruneStatsAction(rowId, repository).run(it) }
            }
        }
    }
}
