/*
 * Writes the given stats record through a StatsWriteTask in one transaction; a null database
 * throws NullPointerException.
 */
package app.engagement

import database.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

class DeleteOldStatsLambda(private val stats: EngagementStats)
    {
    suspend fun invoke(database: ZennonixDB?) {
        val crashDao = database!!.f()
        CoroutineUtils.runInTransaction(crashDao.db, StatsWriteTask(crashDao, stats, 1))
    }
}
