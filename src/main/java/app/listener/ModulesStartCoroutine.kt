/*
 * Starts the registered modules concurrently. Each module adds an async job chosen by its type,
 * device tracking is always started as well, and the function returns once every job has finished.
 */
package app.listener

import app.core.AppContextHolder
import app.stats.crashSyncLock
import app.stats.errorSyncLock
import core.ModuleBase
import core.ModuleType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.startModules() {
    val startJobs = mutableListOf<Deferred<*>>()
    // A module whose type is not ANALYTICS, LOG or CRASHES adds no job, and two modules of the
    // same type start that step twice.
    for (module in ModuleBase.registeredModules) {
        if (module.getModuleType() == ModuleType.ANALYTICS) {

            startJobs.add(async {
                AppContextHolder.engagementRepository.value.initializeAnalytics()
            })
        }


        if (module.getModuleType() == ModuleType.LOG) {

            startJobs.add(async {
                AppContextHolder.configHolder.value.initializeLogger()
            })
        }


        if (module.getModuleType() == ModuleType.CRASHES) {
            startJobs.add(async {
                val storage = AppContextHolder.crashRepository.value
                // Both steps run one after the other on the storage's own context
                withContext(storage.workContext) { storage.crashSyncLock() }
                withContext(storage.workContext) { storage.errorSyncLock() }
            })
        }


    }
    startJobs.add(async {
        AppContextHolder.getDeviceTrackingState().initializeTracking()
    })
    // Awaiting each job in turn returns only after all of them finish, and if a job fails, its
    // await rethrows the exception.
    for (job in startJobs) {
        job.await()
    }
}
