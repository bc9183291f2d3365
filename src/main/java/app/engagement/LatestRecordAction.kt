/*
 * Fetches the engagement stats row with the largest rowId below the given record's rowId, or null
 * when no record is given.
 */
package app.engagement

import android.os.CancellationSignal
import com.zoho.zennonix.core.ZennonixDB
import app.util.CoroutineUtils

/**
 * Loads the stats row stored right before the referenced one.
 */
internal class LatestRecordAction(
    private val lastRecord: EngagementStats?
) {
    suspend fun run(db: ZennonixDB): EngagementStats? {
        // Without a reference record, no query runs.
        val latest = lastRecord ?: return null
        val dao = db.getEngagementDao()
        val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM EngagementStats WHERE rowId < ? ORDER BY rowId DESC LIMIT 1", 1)
        // For a reference rowId of 10, the query returns row 9, or row 7 if rows 8 and 9 are gone.
        query.bindLong(1, latest.rowId.toLong())
        val signal = CancellationSignal()
        return CoroutineUtils.execute(dao.database, signal, DaoQueryAction(dao, query, 0)) as EngagementStats?
    }
}
