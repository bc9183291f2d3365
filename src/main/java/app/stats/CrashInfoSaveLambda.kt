package app.stats

import androidx.lifecycle.f0_2
import app.core.CoreRegistry
import app.core.withDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal suspend fun CrashRepository.saveCrashInfo(crashInfo: JSONObject, isCrashStatEnabled: Boolean): StatEntry? {
    val crashInfoString = crashInfo.toString()
    f0_2.n()
    // Saved before any tracking check, so the last crash JSON is kept even when the entry is
    // dropped.
    sharedPrefs.edit().putString("lastCrashInfo", crashInfoString).apply()
    // && binds tighter than ||. The save is skipped when crash tracking and the stat flag are both
    // off, when q() is true, or when j() is false.
    if (!sessionState.isCrashTrackingEnabled() && !isCrashStatEnabled || f0_2.q() || !f0_2.j()) {
        f0_2.n()
        sessionState.isCrashTrackingEnabled()
        f0_2.q()
        f0_2.j()
        f0_2.n()
        sharedPrefs.edit().putBoolean("isLastCrashTracked", false).apply()
        return null
    }
    flushPending()
    var cSession = deviceManager.cachedDeviceRowId
    if (cSession == -1) {
        var currentDevice = deviceManager.getDevice()
        if (currentDevice == null) {
            CoroutineScope(deviceManager.dispatcher).launch { deviceManager.syncDevice() }
            // The sync is launched and not awaited, so this second lookup can still be null and
            // abort the save.
            currentDevice = deviceManager.getDevice() ?: return null
        }
        cSession = currentDevice.rowId
    }
    var rawSessionId = sessionManager.currentUserRowId.get()
    if (rawSessionId == -1) {
        rawSessionId = sessionManager.getCurrentUser()?.rowId ?: -1
    }
    val trackingState = sessionState.trackingState()
    // Tracking states 4 and 6 don't attach the user.
    val sessionId = if (isCrashStatEnabled || trackingState == 4 || trackingState == 6) -1 else rawSessionId
    val crashStat = StatEntry(cSession, sessionId).apply {
        this.crashJson = crashInfo.toString()
        this.sessionStartTime = CoreRegistry.sessionStartTime
    }
    f0_2.n()
    val rowId = withDatabase(appDatabase) { it.countStats(crashStat) } ?: return null
    f0_2.n()
    crashStat.rowId = rowId
    return crashStat
}
