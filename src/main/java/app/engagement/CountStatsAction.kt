/*
 * Counts the rows of the EngagementStats table by running a COUNT(*) query on the engagement DAO's
 * database under a fresh cancellation signal.
 */
package app.engagement

import com.zoho.zennonix.core.ZennonixDB
import android.os.CancellationSignal
import app.util.CoroutineUtils

/**
 * Counts the stored engagement stats rows.
 */
internal class CountStatsAction {
    suspend fun run(db: ZennonixDB): Any? {
        val dao = db.getEngagementDao()
        // The query has no placeholders, so acquire gets an argument count of zero.
        val query = androidx.room.RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM EngagementStats", 0)
        val signal = CancellationSignal()
        return CoroutineUtils.execute(dao.database, signal, DaoQueryAction(dao, query, 3))
    }
}
