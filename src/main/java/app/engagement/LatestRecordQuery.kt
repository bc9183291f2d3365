package app.engagement

import android.os.CancellationSignal
import com.zoho.zennonix.core.ZennonixDB
import database.CoroutineUtils

/**
 * Loads the most recently stored stats row.
 */
internal class LatestRecordQuery {
    suspend fun run(db: ZennonixDB): Any? {
        val dao = db.f()
        val query = androidx.room.y_2.m(0,
            "SELECT * FROM EngagementStats ORDER BY rowId DESC LIMIT 1")
        val signal = CancellationSignal()
        return CoroutineUtils.executeQuery(dao.database, signal, DaoQueryAction(dao, query, 1))
    }
}
