package app.db

import android.content.Context
import androidx.lifecycle.f0_2
import app.core.AppContextHolder
import app.core.AppDatabase
import app.deviceinfo.DeviceManager
import app.jwt.JwtManager
import app.listener.ZennonixUserProperty
import app.network.FailureReason
import app.network.NetworkClient
import app.network.NetworkResponse
import app.updates.ScopeCleanupJob
import app.updates.ScopeHolder
import core.CoroutineHelper
import core.ModuleBase
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class SessionManager(
    val context: Context,
    val zennonixNetwork: NetworkClient,
    val database: AppDatabase,
    val zennonixJwtManager: JwtManager,
    val zennonixDeviceManager: DeviceManager
) : SessionApi {

    var scopeHolder: ScopeHolder? = null
    val mutex = Mutex()
    val currentUserRowId = AtomicInteger(-1)

    /** Non-fatals are recorded while crash tracking is on. */
    fun canRecordStats() = AppContextHolder.getDeviceTrackingState().isCrashTrackingEnabled()

    override suspend fun updateProperties(
        userKey: String,
        userValue: String?,
        properties: ZennonixUserProperty?
    ) {
        // A null value passes this check; only a blank key or a non-null blank value skips the
        // sync.
        if (userKey.isBlank() || (userValue?.isBlank() == true)) {
            // Static read kept for its class initialization
            ModuleBase.registeredModules
            f0_2.n()
            return
        }

        withContext(Dispatchers.IO) { SessionSyncTask(this@SessionManager, properties, userKey, userValue)() }
    }

    /**
     * Load the stored user session on the IO dispatcher.
     */
    override suspend fun loadSession(): BatchRecord? {
        return withContext(Dispatchers.IO) { LoadCurrentUserTask(this@SessionManager)() }
    }

    /**
     * Check if the current session has expired.
     */
    override suspend fun isSessionExpired(): Boolean {
        // No stored session counts as expired.
        val session = loadSession() ?: return true
        return !session.isValid
    }

    /**
     * Fetch the token under the lock, retrying once when the session token has expired.
     */
    override suspend fun refreshToken(
        userRowId: Int,
        userChanged: Boolean
    ): NetworkResponse {

        return withContext(Dispatchers.IO) {
            // The mutex makes concurrent token fetches run one at a time, so the expiry retry
            // below cannot interleave with another caller's fetch.
            mutex.withLock {
                // Step 1: First attempt
                var response = withContext(Dispatchers.IO) { TokenFetchJob(this@SessionManager, userRowId, false)() }

                // Retry once if token expired
                if (response.failureReason == FailureReason.SESSION_TOKEN_EXPIRED) {
                    // Only one retry: the second attempt passes true, and its response is returned
                    // whether or not it succeeds.
                    response = withContext(Dispatchers.IO) { TokenFetchJob(this@SessionManager, userRowId, true)() }
                }

                // Launch the scope holder's job in its own scope
                if (userChanged) {
                    // Runs only when the current user changed, with a holder set; the job is launched, not
                    // awaited, so it does not delay the response.
                    scopeHolder?.let { holder ->
                        CoroutineScope(holder.coroutineContext).launch(block = ScopeCleanupJob(holder))
                    }
                }

                // Return result
                response
            }
        }
    }

    fun mergeProperties(
        oldUserProperties: BatchRecord?,
        actionProperty: ZennonixUserProperty
    ): String {

        // Initialize with existing data or empty JSON
        val json = oldUserProperties?.properties?.let { JSONObject(it) } ?: JSONObject()

        // Get data and datatype nodes
        val dataNode = json.optJSONObject("data") ?: JSONObject()
        val dataTypeNode = json.optJSONObject("datatype") ?: JSONObject()

        var isChange = false

        // Merge new properties
        actionProperty.properties.forEach { (key, value) ->
            when {
                !dataNode.has(key) -> {
                    dataNode.put(key, value)
                    // This throws for unsupported value types, which ends the whole merge and
                    // nothing is returned.
                    dataTypeNode.put(key, getDataTypeName(value))
                    isChange = true
                }

                // Comparison uses equals, so an Int and a Long holding the same number count
                // as different.
                dataNode.get(key) != value -> {
                    dataNode.put(key, value)
                    dataTypeNode.put(key, getDataTypeName(value))
                    isChange = true
                }
            }
        }

        // Update json
        json.remove("data")
        json.remove("datatype")
        json.put("data", dataNode)
        json.put("datatype", dataTypeNode)

        // Properties that are all unchanged leave updatedTime as it was.
        if (isChange) {
            json.remove("updatedTime")
            // Static read kept for its class initialization
            CoroutineHelper.lazyInstance
            json.put("updatedTime", System.currentTimeMillis())
        }

        return json.toString()
    }

    private fun getDataTypeName(value: Any): String =
        when (value) {
            is String -> "String"
            is Number -> "Number"
            is Boolean -> "Boolean"
            else -> throw IllegalStateException("Unsupported data type: ${value.javaClass.simpleName}")
        }
}
