package app.sync

import app.listener.startModules
import kotlinx.coroutines.coroutineScope

/** Runs the modules' start work (app/listener/ModulesStartCoroutine.kt) each time the app comes to the foreground. */
class SyncManager {
    suspend fun syncModules() = coroutineScope { startModules() }

    /** Runs the modules' sync work; true once it has run. */
    suspend fun sync(): Boolean {
        syncModules()
        return true
    }
}
