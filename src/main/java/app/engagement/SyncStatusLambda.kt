/*
 * Records the outcome of one sync for the stats row rowId by running a StatsStatementTask in a
 * transaction, with flag 1 on success and 0 on failure. For unknown-host or throttling failures it
 * also undoes the row's attempt (UndoAttemptAction).
 */
package app.engagement

import androidx.lifecycle.f0_2
import com.zoho.zennonix.core.ZennonixDB
import app.util.CoroutineUtils
import app.core.withDatabase
import app.network.FailureReason
import app.network.NetworkResponse

class SyncStatusLambda
    (private val status: NetworkResponse, private val rowId: Int, private val repository: EngagementRepository)
    {
    suspend fun invoke(database: com.zoho.zennonix.core.ZennonixDB?) {
        val dao = database!!.getEngagementDao()
        if (status.isSuccess) {
            CoroutineUtils.execute(dao.database, StatsStatementTask(dao, rowId, 1))
        } else {
            CoroutineUtils.execute(dao.database, StatsStatementTask(dao, rowId, 0))
            val reason = status.failureReason
            // Any other failure reason only updates the row.
            if (reason == FailureReason.UNKNOWN_HOST || reason == FailureReason.URL_THROTTLING_ERROR) {
                reason.toString()
                f0_2.n()
                repository.startTime.get()
                f0_2.n()
                withDatabase(repository.db) { UndoAttemptAction(rowId, repository).run(it) }
            }
        }
    }
}
