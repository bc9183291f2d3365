/*
 * Trims the push-stats table in two separate transactions, first by age and then through delete
 * with the manager's maxRetryCount.
 */
package app.pushsync

import com.zoho.zennonix.core.ZennonixDB

import app.util.CoroutineUtils

import java.util.Calendar

/**
 * Deletes stats rows older than [calendar], then the rows beyond the manager's allowed retry count.
 */
internal suspend fun pruneOldStats(database: ZennonixDB, calendar: Calendar, manager: PushStatsManager) {
    database.getPnDao().run {
        CoroutineUtils.withTransaction(db){ deleteOldStats(calendar.timeInMillis)}
        // Age pruning commits first, so the second delete sees only rows newer than the cutoff.
        CoroutineUtils.withTransaction(db){
            delete(manager.maxRetryCount)
        }
    }
}
