/*
 * Reads the single EngagementStats row with the highest rowId, running the query on the engagement
 * DAO's database under a new cancellation signal.
 */
package app.engagement

import android.os.CancellationSignal
import com.zoho.zennonix.core.ZennonixDB
import app.util.CoroutineUtils

/**
 * Loads the most recently stored stats row.
 */
internal class LatestRecordQuery {
    suspend fun run(db: ZennonixDB): Any? {
        val dao = db.getEngagementDao()
        // Sorting by rowId in descending order with LIMIT 1 selects the newest row, and an empty
        // table matches no row.
        val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM EngagementStats ORDER BY rowId DESC LIMIT 1", 0)
        val signal = CancellationSignal()
        return CoroutineUtils.execute(dao.database, signal, DaoQueryAction(dao, query, 1))
    }
}
