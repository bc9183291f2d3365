package app.stats

import androidx.lifecycle.f0_2
import kotlinx.coroutines.sync.withLock

suspend fun CrashRepository.crashSyncLock() {
    with(crashMutex) {
        if (f0_2.j()) {
            // Skip when a crash stats sync is already running
            if (!isLocked) {
                // withLock holds crashMutex around syncCrashStats, so crash syncs started here
                // never run concurrently.
                withLock {
                    syncCrashStats()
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
