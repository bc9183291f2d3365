package app.engagement

import com.zoho.zennonix.core.ZennonixDB
import app.util.CoroutineUtils

/**
 * Prunes stored engagement stats using the repository's start time for the given row.
 */
internal class UndoAttemptAction(
    private val rowId: Int,
    private val repository: EngagementRepository
) {
    suspend fun run(db: ZennonixDB): Unit {
        val dao = db.getEngagementDao()
        // The start time is read once here and passed to the prune task together with the rowId.
        val startTime = repository.startTime.get()
        CoroutineUtils.execute(dao.database, StatsTimestampTask(dao, startTime, rowId, 0))
    }
}
