/*
 * The analytics engagements on their way to the backend: tracked engagements wait in a pending
 * list; a full list, or the app going to the background, stores them as one EngagementStats row,
 * and the stored rows are sent one by one (newest first) until one fails.
 */
package app.engagement

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.f0_2
import app.auth.AuthProtocol
import app.core.AppContextHolder
import app.core.AppDatabase
import app.core.withDatabase
import app.db.SessionManager
import app.deviceinfo.DeviceManager
import app.network.NetworkResponse
import app.stats.EngagementUploadLambda
import app.stats.RetryInfo
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class EngagementRepository internal constructor(
    val context: Context,
    val db: AppDatabase,
    val deviceManager: DeviceManager,
    internal val tokenManager: SessionManager,
    private val authProtocol: AuthProtocol
) {
    /** Held while stored rows are sent. */
    val mutex = Mutex()

    /** Held while the pending list changes. */
    val batchMutex = Mutex()
    val preferences: SharedPreferences = AppContextHolder.prefs()
    val pendingBatches = ArrayList<StatsSerializable>()
    val pendingCount = AtomicInteger(0)

    /** Pending engagements are stored once their JSON reaches this many characters. */
    val flushThreshold = 50_000

    /** Rows with this many attempts or more are purged. */
    val recordLimit = 5
    val maxSyncCount = 3

    /** The lastAttemptTimestamp of the row being sent, restored when the send fails offline. */
    val startTime = AtomicLong(0)

    val invalidKeyCode = 1
    val valueLengthCode = 2
    val propertyCountCode = 3
    val payloadSizeCode = 4
    val propertyKeyPattern = "^[a-zA-Z][a-zA-Z0-9_]{0,49}$"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun enqueue(engagement: StatsSerializable) {
        scope.launch { FlushBatchAction(this@EngagementRepository, engagement).run(this) }
    }

    /** The pending engagements as one payload, by kind: events, screens and app-update stats. */
    fun buildPayload(): JSONObject? {
        if (pendingBatches.isEmpty()) return null
        val payload = JSONObject()
        for (engagement in pendingBatches) {
            val key = when (engagement.type()) {
                1 -> "events"
                2 -> "screens"
                else -> "updatestats"
            }
            val json = engagement.toJson() ?: continue
            (payload.optJSONArray(key) ?: JSONArray().also { payload.put(key, it) }).put(json)
        }
        return payload
    }

    /** Stores the payload as a row, then sends the stored rows. */
    suspend fun sendPayload(payload: JSONObject) {
        SendBatchAction(AppContextHolder.getDeviceTrackingState().currentState(), this, payload).run(CoroutineScope(Dispatchers.IO))
        EngagementSyncLambda(this, false).invoke()
    }

    /** Stores and sends what is pending (the app went to the background). */
    suspend fun flush() = withContext(Dispatchers.IO) {
        batchMutex.withLock {
            if (!f0_2.q() && preferences.getBoolean("engagement_tracking_status", true)) {
                buildPayload()?.let { sendPayload(it) }
            }
            pendingBatches.clear()
            pendingCount.set(0)
        }
    }

    /** Sends the rows left from earlier runs. */
    suspend fun initializeAnalytics() = EngagementSyncLambda(this, false).invoke()

    suspend fun syncStats(rowId: Int, deviceRowId: Int, userRowId: Int, json: String): NetworkResponse {
        val response = authProtocol.execute(deviceRowId, userRowId, EngagementUploadLambda(rowId, this, JSONObject(json)).request)
        withDatabase(db) { SyncStatusLambda(response, rowId, this).invoke(it) }
        return response
    }

    /** Counts one more attempt on the row and returns its attempts. */
    internal suspend fun loadAttemptStats(rowId: Int): RetryInfo? = withDatabase(db) {
        val row = QueryStatsByRowIdLambda(rowId).invoke(it) as EngagementStats? ?: return@withDatabase null
        startTime.set(row.lastAttemptTimestamp)
        if (row.retryCount == 0) {
            row.retryCount = 1
            row.firstAttemptTimestamp = System.currentTimeMillis()
        } else {
            row.retryCount++
        }
        UpdateStatsLambda(row).invoke(it)
        RetryInfo(row.retryCount, row.firstAttemptTimestamp, row.lastAttemptTimestamp)
    }
}
