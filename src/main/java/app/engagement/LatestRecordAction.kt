package app.engagement

import android.os.CancellationSignal
import com.zoho.zennonix.core.ZennonixDB
import database.CoroutineUtils
import kotlin.jvm.internal.Ref

/**
 * Loads the stats row stored right before the referenced one.
 */
internal class LatestRecordAction(
    private val lastRecordRef: Ref.ObjectRef<EngagementStats>
) {
    suspend fun run(db: ZennonixDB): EngagementStats? {
        // Without a referenced row there is nothing to compare against, so null is returned
        // without querying.
        val latest = lastRecordRef.element ?: return null
        val dao = db.f()
        val query = androidx.room.y_2.m(1,
            "SELECT * FROM EngagementStats WHERE rowId < ? ORDER BY rowId DESC LIMIT 1")
        // The referenced row id is bound to the single placeholder, so the nearest lower rowId is
        // selected.
        query.w(1, latest.rowId.toLong())
        val signal = CancellationSignal()
        return CoroutineUtils.executeQuery(dao.database, signal, DaoQueryAction(dao, query, 0)) as EngagementStats?
    }
}
