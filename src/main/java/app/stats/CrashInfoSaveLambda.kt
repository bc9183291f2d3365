/*
 * Records a crash as a CrashStatEntry row and returns it, or returns null when nothing is stored.
 * The raw crash JSON is always kept in preferences first. A gating check then decides whether to
 * track the crash, and "isLastCrashTracked" records the outcome. When tracked, the entry is tied
 * to a resolved device row id and, depending on the tracking state, a user row id.
 */
package app.stats

import androidx.lifecycle.f0_2
import app.core.withDatabase
import core.ModuleBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal suspend fun CrashRepository.saveCrashInfo(crashInfo: JSONObject, isCrashStatEnabled: Boolean): CrashStatEntry? {
    val crashInfoString = crashInfo.toString()
    f0_2.n()
    // This runs before any gating, so the last crash text is kept even when the crash is not
    // tracked.
    preferences.edit().putString("lastCrashInfo", crashInfoString).apply()
    // Because && binds tighter than ||, this means: both tracking switches are off, or q() is
    // true, or j() is false.
    if (!deviceTrackingState.isCrashTrackingEnabled() && !isCrashStatEnabled || f0_2.q() || !f0_2.j()) {
        f0_2.n()
        deviceTrackingState.isCrashTrackingEnabled()
        f0_2.q()
        f0_2.j()
        f0_2.n()
        preferences.edit().putBoolean("isLastCrashTracked", false).apply()
        return null
    }
    flushPending()
    var deviceRowId = deviceManager.cachedDeviceRowId
    // A value of -1 means no device row id is cached yet, so the device is looked up.
    if (deviceRowId == -1) {
        var currentDevice = deviceManager.getDevice()
        if (currentDevice == null) {
            // Setup is launched without waiting for it, then the lookup is tried once more. If
            // there is still no device, nothing is stored.
            CoroutineScope(deviceManager.coroutineContext).launch { deviceManager.deviceSetup() }
            currentDevice = deviceManager.getDevice() ?: return null
        }
        deviceRowId = currentDevice.rowId
    }
    var currentUserRowId = sessionManager.currentUserRowId.get()
    if (currentUserRowId == -1) {
        // Falls back to the loaded session's row id, or to -1 when there is no session.
        currentUserRowId = sessionManager.loadSession()?.rowId ?: -1
    }
    val trackingState = deviceTrackingState.currentState()
    // Tracking states 4 and 6 don't attach the user.
    val userRowId = if (isCrashStatEnabled || trackingState == 4 || trackingState == 6) -1 else currentUserRowId
    val crashStat = CrashStatEntry(deviceRowId, userRowId).apply {
        this.crashJson = crashInfo.toString()
        this.sessionStartTime = ModuleBase.sessionStartTime
    }
    f0_2.n()
    // A null insert result ends here, and the tracked flag is not set to true.
    val rowId = withDatabase(appDatabase) { it.insertCrashStat(crashStat) } ?: return null
    f0_2.n()
    crashStat.rowId = rowId
    // The flag is set to true only after the row was inserted and its id assigned.
    preferences.edit().putBoolean("isLastCrashTracked", true).apply()
    return crashStat
}
