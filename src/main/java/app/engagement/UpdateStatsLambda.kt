/*
 * Writes the given stats record through a StatsWriteTask in one transaction; a null database
 * throws NullPointerException.
 */
package app.engagement

import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

class UpdateStatsLambda(private val stats: EngagementStats)
    {
    suspend fun invoke(database: ZennonixDB?) {
        val dao = database!!.getEngagementDao()
        CoroutineUtils.execute(dao.database, StatsWriteTask(dao, stats, 1))
    }
}
