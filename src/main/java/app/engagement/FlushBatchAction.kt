package app.engagement

import androidx.lifecycle.f0_2
import kotlinx.coroutines.CoroutineScope
import app.core.AppContextHolder

/**
 * Queues a batch and sends all pending data once the threshold is reached.
 */
internal class FlushBatchAction(
    private val repository: EngagementRepository,
    private val batch: StatsSerializable
) {
    suspend fun run(scope: CoroutineScope): Unit {
        val lock = repository.batchMutex
        // The mutex keeps the pending list and the pending count changing together.
        lock.lock(null)
        try {
            repository.pendingBatches.add(batch)
            if (repository.pendingCount.addAndGet(batch.size()) >= repository.flushThreshold) {
                // Tracking disabled: pending data is kept as it is
                if (f0_2.q() || !AppContextHolder.prefs().getBoolean("engagement_tracking_status", true)) {
                    f0_2.n()
                    return
                }
                repository.buildPayload()?.let { repository.sendPayload(it) }
                // The list and count are reset even when buildPayload returns null and nothing is
                // sent.
                repository.pendingBatches.clear()
                repository.pendingCount.set(0)
            }
        } finally {
            // The early return and any exception both still release the lock.
            lock.unlock(null)
        }
    }
}
