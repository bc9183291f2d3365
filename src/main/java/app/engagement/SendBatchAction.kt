package app.engagement

import androidx.lifecycle.f0_2
import core.AppticsGlobals
import core.CoroutineHelper
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import token.TokenManagerImpl

/**
 * Stores the given payload as a new engagement stats row for the current device and user.
 */
internal class SendBatchAction(
    private val batchSize: Int,
    private val repository: EngagementRepository,
    private val payload: JSONObject
) {
    suspend fun run(scope: CoroutineScope): Unit {
        val deviceManager = repository.deviceManager
        // Device row id; loaded when not cached yet, nothing is stored without a device
        var devRowId = deviceManager.rowId
        if (devRowId == -1) {
            val device = deviceManager.loadCurrentDevice() ?: return
            devRowId = device.rowId
        }
        // This cast throws ClassCastException unless the repository's token manager is a
        // TokenManagerImpl.
        val tokenManager = repository.tokenManager as TokenManagerImpl
        // User row id; loaded when not cached yet, -1 when there is none
        var userRowId = tokenManager.rowId.get()
        if (userRowId == -1) {
            userRowId = tokenManager.loadCurrent()?.rowId ?: -1
        }
        // Values 4 and 5 store no user row id
        val eventRow = if (batchSize == 4 || batchSize == 5) -1 else userRowId
        // The row pairs the device row id with the user row id, or with -1, and keeps the payload
        // as JSON text.
        val newStat = EngagementStats(devRowId, eventRow).apply {
            this.statsJson = payload.toString()
            this.metricData = AppticsGlobals.metricData
        }
        f0_2.n()
        // The second f0_2.n() call runs only after the insert has returned.
        CoroutineHelper.withDatabase(repository.db, InsertRecordAction(newStat)::run)
        f0_2.n()
    }
}
