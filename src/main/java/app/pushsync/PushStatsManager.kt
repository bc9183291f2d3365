/*
 * Sends push statistics to the server through an authenticated call, then passes the outcome and
 * the affected row ids to a database step. It also reads a stored notification status back from
 * shared preferences. syncPushStats checks connectivity first, then runs the send inside the auth
 * protocol's execute. Only once that response exists does it open the database.
 * loadNotificationStatus does not depend on that flow.
 */
package app.pushsync

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.f0_2
import app.core.AppDatabase
import core.ModuleBase
import core.CoroutineHelper
import app.deviceinfo.DeviceManager
import app.deviceinfo.DeviceTrackingState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import app.auth.AuthProtocol
import app.network.FailureReason
import app.network.NetworkResponse
import app.core.withDatabase
import org.json.JSONObject

class PushStatsManager(
    val context: Context,
    val preferences: SharedPreferences,
    val zennonixDBWrapper: AppDatabase,
    val zennonixDeviceManager: DeviceManager,
    val zennonixDeviceTrackingState: DeviceTrackingState,
    val zennonixAuthProtocol: AuthProtocol,
    val workerDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    val maxRetryCount = 3
    val maxBatchSize = 3
    val pushMutex = Mutex()
    val statusMutex = Mutex()

    /**
     * Assigning the listener replaces whatever listener the tracking state object held before, so
     * it holds one listener at a time.
     */
    init {
        // Receive tracking state changes
        zennonixDeviceTrackingState.listener = this
    }

    suspend fun syncPushStats(
        rowIds: List<Int>,
        deviceRowId: Int,
        isAnon: Boolean,
        payload: JSONObject,
    ): NetworkResponse {
        // When offline the method returns a failed response at once and skips both the auth call
        // and the database step, so the rows named by rowIds are left untouched.
        if (!CoroutineHelper.checkConnected(context)) {
            val response = NetworkResponse(null)
            response.isSuccess = false
            response.failureReason = FailureReason.UNKNOWN_FAILURE
            return response
        }
        // Any throwable from the auth call but a cancellation, including a failed cast of its
        // result, becomes an UNKNOWN_FAILURE response; a cancellation is thrown on.
        val response = try {
            zennonixAuthProtocol.execute(deviceRowId, -1) { client, token, device, _ ->
                sendPushStatsBlock(client, token, device, payload, this, isAnon) as NetworkResponse? }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // Error while syncing push stats
            ModuleBase.registeredModules
            f0_2.n()
            val errorResponse = NetworkResponse(null)
            errorResponse.isSuccess = false
            errorResponse.failureReason = FailureReason.UNKNOWN_FAILURE
            errorResponse
        }
        // The database step runs for every response that got past the connectivity check, whether
        // it succeeded, failed on the server side or was built by the catch above.
        withDatabase(zennonixDBWrapper) { pushStatsSyncBlock(it, response, rowIds) }
        return response
    }

    fun loadNotificationStatus(): NotificationStatus? {
        val jsonValue = preferences.getString("nf_status", null)
        if (jsonValue != null) {
            try {
                val json = JSONObject(jsonValue)
                val nfId = json.getString("nfId")
                val type = json.getString("type")
                // valueOf needs the stored type to match an AnonymityMode constant name exactly;
                // any other text throws and ends in the catch below.
                val anonymityMode = AnonymityMode.valueOf(type)
                val isDirty = json.getBoolean("isDirty")
                return NotificationStatus(nfId, anonymityMode, isDirty)
            } catch (e: Exception) {
                // A missing key, malformed JSON or an unknown type all give null, the same result
                // as having no stored value.
                return null
            }
        }
        return null
    }
}
