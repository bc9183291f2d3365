package app.stats

import androidx.lifecycle.f0_2
import kotlinx.coroutines.sync.withLock

suspend fun CrashRepository.errorSyncLock() {
    with(errorMutex) {

        if (f0_2.j()) {
            // Skip when an error stats sync is already running
            if (!isLocked) {
                // withLock holds errorMutex around syncErrorStats, so error syncs started here
                // never run concurrently.
                withLock {
                    syncErrorStats()
                }
            } else {
                f0_2.n()
            }
        } else {
            f0_2.j()
            f0_2.n()
        }
    }
}
