/*
 * Records a handled exception. It builds the exception's JSON, then sends it through
 * CrashRepository on the repository's work context, but only after a session has started and the
 * state checks pass. Otherwise nothing is sent.
 */
package com.zoho.zennonix.crash

import androidx.lifecycle.f0_2
import core.ModuleBase
import crashsupport.createNonFatalJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.stats.CrashRepository

object ZennonixNonFatals {

    @JvmStatic
    fun recordNonFatal(throwable: Exception, properties: JSONObject?) {
        val stats = ZennonixCrashTracker.lazyStats.value
        val crashJson: JSONObject = createNonFatalJson(
            properties, throwable,
        )
        // Throws ClassCastException if the shared data source is not a CrashRepository.
        val repository = stats as CrashRepository
        val deviceTrackingState = repository.deviceTrackingState
        val sessionStartTime = ModuleBase.sessionStartTime
        // A start time of 0 means no session has begun. The non-fatal is dropped, not queued.
        if (sessionStartTime == 0L) {
            f0_2.n()
            return
        }
        if (deviceTrackingState.isCrashTrackingEnabled() && !f0_2.q() && f0_2.j()) {
            // Launches without waiting; recordNonFatal returns before sendNonFatal runs.
            CoroutineScope(repository.workContext).launch {
                repository.sendNonFatal(sessionStartTime, crashJson)
            }
            return
        }
        // The request can't be sent now
        f0_2.n()
        deviceTrackingState.isCrashTrackingEnabled()
        f0_2.q()
        f0_2.j()
        f0_2.n()
    }


}
