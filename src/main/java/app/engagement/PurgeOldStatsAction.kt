/*
 * Cleans up the engagement stats table with three tasks run in turn on the DAO's database: one
 * given the calendar time in milliseconds, one given the repository's record limit, then a purge.
 */
package app.engagement

import com.zoho.zennonix.core.ZennonixDB
import app.util.CoroutineUtils
import app.purge.DaoPurgeAction
import java.util.Calendar
import app.pushsync.LongArgCallable

/**
 * Runs the three cleanup steps on the engagement stats table one after another.
 */
internal class PurgeOldStatsAction(
    private val calendar: Calendar,
    private val repository: EngagementRepository
) {
    suspend fun run(db: ZennonixDB): Unit {
        var dao = db.getEngagementDao()
        // The calendar time is read once, as epoch milliseconds.
        val cutoff = calendar.timeInMillis
        CoroutineUtils.execute(dao.database, LongArgCallable(1, cutoff, dao))

        dao = db.getEngagementDao()
        CoroutineUtils.execute(dao.database, StatsStatementTask(dao, repository.recordLimit, 2))

        dao = db.getEngagementDao()
        CoroutineUtils.execute(dao.database, DaoPurgeAction(dao, 1))
    }
}
