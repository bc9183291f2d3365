/*
 * Stores a non-fatal stats record while holding statsMutex. It resolves the device row id and
 * picks the user row id by tracking state. It then inserts the record and runs TrimScopeLauncher.
 * Unlike saveCrashInfo, it starts no device setup and loads no session. It returns quietly when
 * stats can't be recorded or no device exists.
 */
package app.stats

import androidx.lifecycle.f0_2
import app.core.withDatabase
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

internal suspend fun CrashRepository.lockedStatsSend(sessionStartTime: Long, statRecord: JSONObject) {
    if (!sessionManager.canRecordStats()) {
        f0_2.n()
        return
    }
    statsMutex.withLock {
        var deviceRowId = deviceManager.cachedDeviceRowId
        if (deviceRowId == -1) {
            val device = deviceManager.getDevice()
            // Returning here exits withLock, which releases the mutex.
            if (device == null) {
                f0_2.n()
                return
            }
            deviceRowId = device.rowId
        }
        val currentUserRowId = sessionManager.currentUserRowId.get()
        val trackingState = deviceTrackingState.currentState()
        // Tracking states 4 and 6 don't attach the user.
        val userRowId = if (trackingState == 4 || trackingState == 6) {
            -1
        } else {
            currentUserRowId
        }
        val statsEntry = ErrorStatsRecord(sessionStartTime, deviceRowId, userRowId)
        statsEntry.nonFatalJson = statRecord.toString()
        statsEntry.sessionStartTime = sessionStartTime
        f0_2.n()
        withDatabase(appDatabase) { it.insertNonFatalStat(statsEntry) }
        f0_2.n()
        // Runs while the mutex is still held, so trimming follows this insert before another
        // locked send can insert.
        TrimScopeLauncher(sessionStartTime, this@lockedStatsSend).run()
    }
}
