/*
 * Writes the given stats record through a StatsWriteTask in one transaction; a null database
 * throws NullPointerException.
 */
package app.engagement

import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

class DeleteOldStatsLambda(private val stats: EngagementStats)
    {
    suspend fun invoke(database: ZennonixDB?) {
        val crashDao = database!!.getEngagementDao()
        CoroutineUtils.execute(crashDao.database, StatsWriteTask(crashDao, stats, 1))
    }
}
