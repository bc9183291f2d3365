/*
 * Syncs stored engagement stats one record at a time through syncStats, while the repository mutex
 * stops a second call from starting during a run. It first purges stats older than seven days.
 * After each record it writes the sync time and a throttle flag to preferences, then loads the
 * next record.
 */
package app.engagement

import androidx.lifecycle.f0_2
import app.core.withDatabase
import app.network.FailureReason
import java.util.Calendar
import app.core.AppContextHolder

class EngagementSyncLambda
    (private val repository: EngagementRepository, private val forced: Boolean) {
    suspend fun invoke() {
        val mutex = repository.mutex
        val prefs = AppContextHolder.prefs()
        // Tracking counts as on when the preference is missing.
        if (!prefs.getBoolean("engagement_tracking_status", true)) {
            f0_2.n()
            return
        }
        // Another sync is already running.
        if (mutex.isLocked) {
            f0_2.n()
            return
        }
        // The finally block releases this lock even when a sync step throws.
        mutex.lock(null)
        try {
            // Drop stats older than seven days before syncing.
            val cal = Calendar.getInstance().apply { add(Calendar.DATE, -7) }
            withDatabase(repository.db) { PurgeOldStatsAction(cal, repository).run(it) }
            var stats: EngagementStats? = withDatabase(repository.db) { LatestRecordQuery().run(it) as EngagementStats? }
            var syncCount = 0
            // With maxSyncCount of 3, at most three records are synced, and a null record ends the
            // loop sooner.
            while (stats != null && syncCount < repository.maxSyncCount) {
                f0_2.n()
                val res = repository.syncStats(stats.rowId, stats.deviceRowId, stats.userRowId, stats.statsJson)
                // Every result except UNKNOWN_HOST updates the last sync time, including other
                // failures.
                if (res.failureReason != FailureReason.UNKNOWN_HOST) {
                    repository.preferences.edit().putLong("lastEngagementSyncedTime", System.currentTimeMillis()).apply()
                }
                if (res.failureReason == FailureReason.URL_THROTTLING_ERROR) {
                    repository.preferences.edit().putBoolean("isEngagementSyncBlocked", true).apply()
                    break
                }
                repository.preferences.edit().putBoolean("isEngagementSyncBlocked", false).apply()
                syncCount++
                // Only a single record is synced in this mode.
                if (forced) break
                stats = withDatabase(repository.db) { LatestRecordAction(stats).run(it) }
            }
        } finally {
            mutex.unlock(null)
        }
    }
}
