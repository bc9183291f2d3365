/*
 * Keeps the SDK's registrations with the backend up to date while the app runs: a refresh runs the
 * device setup again, which stores the device when its fields changed and registers a device row
 * still pending. ScopeCleanupJob forces one.
 */
package app.updates

import app.core.AppContextHolder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class ScopeHolder(val coroutineContext: CoroutineContext) {
    @Volatile var lastRefresh = 0L

    suspend fun refresh(force: Boolean) {
        // Unforced refreshes run at most once a minute.
        if (!force && System.currentTimeMillis() - lastRefresh < 60_000) return
        lastRefresh = System.currentTimeMillis()
        AppContextHolder.getDeviceManager().deviceSetup()
    }
}

class ScopeCleanupJob(private val holder: ScopeHolder) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = holder.refresh(true)
}
