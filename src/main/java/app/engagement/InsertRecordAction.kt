/*
 * Stores one engagement stats row by running a StatsWriteTask on the engagement DAO's database.
 */
package app.engagement

import com.zoho.zennonix.core.ZennonixDB
import app.util.CoroutineUtils

/**
 * Writes a single engagement stats row.
 */
internal class InsertRecordAction(
    private val engagementStats: EngagementStats
) {
    /**
     * Nothing is returned, so callers get no inserted row id.
     */
    suspend fun run(db: ZennonixDB): Unit {
        val dao = db.getEngagementDao()
        CoroutineUtils.execute(dao.database, StatsWriteTask(dao, engagementStats, 0))
    }
}
