package app.engagement

import androidx.lifecycle.f0_2
import app.core.withDatabase
import app.listener.TrackingState
import core.ModuleBase
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Stores the given payload as a new engagement stats row for the current device and user.
 */
internal class SendBatchAction(
    private val trackingState: Int,
    private val repository: EngagementRepository,
    private val payload: JSONObject
) {
    suspend fun run(scope: CoroutineScope): Unit {
        val deviceManager = repository.deviceManager
        // Device row id; loaded when not cached yet, nothing is stored without a device
        var devRowId = deviceManager.cachedDeviceRowId
        if (devRowId == -1) {
            val device = deviceManager.getDevice() ?: return
            devRowId = device.rowId
        }
        val tokenManager = repository.tokenManager
        // User row id; loaded when not cached yet, -1 when there is none
        var userRowId = tokenManager.currentUserRowId.get()
        if (userRowId == -1) {
            userRowId = tokenManager.loadSession()?.rowId ?: -1
        }
        // Values 4 and 5 store no user row id
        val eventRow = if (trackingState == TrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII.value || trackingState == TrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII.value) -1 else userRowId
        // The row pairs the device row id with the user row id, or with -1, and keeps the payload
        // as JSON text.
        val newStat = EngagementStats(devRowId, eventRow).apply {
            this.statsJson = payload.toString()
            this.sessionStartTime = ModuleBase.sessionStartTime
        }
        f0_2.n()
        // The second f0_2.n() call runs only after the insert has returned.
        withDatabase(repository.db, InsertRecordAction(newStat)::run)
        f0_2.n()
    }
}
