package app.listener

import app.config.ConfigStore
import app.core.AppContextHolder
import app.engagement.ModuleStateHolder
import app.module.ZennonixGlobals
import app.module.ModuleType
import app.stats.CrashSyncLock
import app.stats.DataSource
import app.stats.ErrorSyncLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Every job is started before any is awaited, so module initialisations run concurrently and this
 * returns only after all finish.
 */
internal suspend fun CoroutineScope.startModules() {
    val userCreatedDeferred = mutableListOf<Deferred<*>>()
    // A module type registered twice starts its initialisation twice.
    for (module in ZennonixGlobals.registeredModules) {
        if (module.getModuleType() == ModuleType.ANALYTICS) {

            userCreatedDeferred.add(async {
                (AppContextHolder.engagementRepository.value as ModuleStateHolder).initializeAnalytics()
            })
        }


        if (module.getModuleType() == ModuleType.LOGGER) {

            userCreatedDeferred.add(async {
                (AppContextHolder.configHolder.value as ConfigStore).initializeLogger()
            })
        }


        if (module.getModuleType() == ModuleType.CRASH_TRACKER) {
            userCreatedDeferred.add(async {
                val storage = AppContextHolder.crashRepository.value as DataSource
                // Both steps run one after the other on the storage's own context
                withContext(storage.dispatcher, CrashSyncLock(storage, null) as suspend CoroutineScope.() -> Unit)
                withContext(storage.dispatcher, ErrorSyncLock(storage, null) as suspend CoroutineScope.() -> Unit)
            })
        }


    }
    // Tracking is initialised even when no modules are registered.
    userCreatedDeferred.add(async {
        AppContextHolder.getDeviceTrackingState().initializeTracking()
    })
    // Awaiting in list order rethrows the first failed job's exception met in that order.
    for (module in userCreatedDeferred) {
        module.await()
    }
}
