package app.engagement

import com.zoho.zennonix.core.ZennonixDB
import android.os.CancellationSignal
import database.CoroutineUtils

/**
 * Counts the stored engagement stats rows.
 */
internal class CountStatsAction {
    /**
     * The COUNT(*) result comes back untyped as Any?, and an empty table counts as zero.
     */
    suspend fun run(db: ZennonixDB): Any? {
        val dao = db.f()
        val query = androidx.room.y_2.m(0, "SELECT COUNT(*) FROM EngagementStats")
        val signal = CancellationSignal()
        return CoroutineUtils.executeQuery(dao.database, signal, DaoQueryAction(dao, query, 3))
    }
}
