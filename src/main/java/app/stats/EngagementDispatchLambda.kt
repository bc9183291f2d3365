/*
 * Builds and sends one upload request for a stored event batch, then records those events as
 * synced. invoke hands a request lambda to the owner's auth protocol along with the device and
 * user row ids, and the protocol supplies the network client, token, device info and optional user
 * record. The lambda reads retry metadata and a payload from the owner, assembles the request
 * through ApiRequests and executes it, and only after that writes the sync mark.
 */
package app.stats

import androidx.lifecycle.f0_2
import app.core.withDatabase
import app.deviceinfo.ZennonixDeviceInfo
import app.network.ApiRequests
import app.network.NetworkClient
import app.network.NetworkResponse
import app.db.BatchRecord
import app.util.ResourceFormatter
import core.CoroutineHelper
import core.ModuleBase
import org.json.JSONArray
import org.json.JSONObject

/**
 * Uploads one stored batch of events through owner's auth protocol, then marks those event ids as
 * uploaded for mode.
 */
class EngagementDispatchLambda(
    private val useIo: Boolean,
    private val owner: CrashRepository,
    private val deviceRowId: Int,
    private val userRowId: Int,
    private val mode: Int,
    private val eventIds: ArrayList<Int?>,
    private val events: JSONArray
) {
    /**
     * Returns what the auth protocol's execute returns.
     */
    suspend operator fun invoke(): NetworkResponse {
        val modules = ModuleBase.registeredModules
        f0_2.n()
        val authProtocol = owner.authProtocol
        // Nothing in this lambda runs until authProtocol.execute calls it with these four
        // arguments.
        val request: suspend (NetworkClient, String, ZennonixDeviceInfo, BatchRecord?) -> NetworkResponse? =
            request@{ net, token, deviceInfo, user ->
                val attemptInfo = owner.loadAttemptInfo(mode, eventIds)
                // This is taken before the request, so the sync mark records when this attempt
                // began.
                val startTs = System.currentTimeMillis()
                val isDebug = ModuleBase.isDebug // Debug flag
                val authHeader = "Bearer $token"
                val typeName = ResourceFormatter.nameOf(mode)
                val mapId = deviceInfo.zennonixMapId
                val apid = deviceInfo.zennonixApid
                val packageName = owner.context.packageName
                // deviceId is sent only when a user row exists and anonDeviceId only when it
                // does not, so at most one of the two goes out.
                val deviceId = if (user != null) deviceInfo.deviceId else null
                // A missing or blank orgId is sent as null.
                val customerGroupId = user?.orgId?.takeIf { it.isNotBlank() }
                val anonDeviceId = if (user == null) deviceInfo.appVersionDeviceId else null
                val userId = user?.userId
                val payload = owner.buildPayload(events, deviceInfo)
                val deviceApplicationId = CoroutineHelper.portalId()
                val applicationId = CoroutineHelper.projectId()
                val frameworkId = deviceInfo.zennonixFrameworkId
                val appVersionId = deviceInfo.zennonixAppVersionId

                val attempt = attemptInfo?.retryCount
                val firstAttemptTime = attemptInfo?.firstAttemptTimestamp
                val lastSeenTime = attemptInfo?.lastAttemptTimestamp

                val apiRequest = ApiRequests.buildUploadRequest(
                    isDebug, typeName, authHeader, mapId, apid, packageName, deviceId, anonDeviceId,
                    customerGroupId, userId, payload, deviceApplicationId, applicationId, frameworkId,
                    appVersionId, attempt, firstAttemptTime, lastSeenTime
                )

                val response = net.execute(apiRequest)
                // This runs once execute returns, without checking the response. If execute
                // throws, the ids stay unmarked.
                withDatabase(owner.appDatabase) { it.markSynced(mode, eventIds, startTs) }
                response
            }

        return authProtocol.execute(deviceRowId, userRowId, request)
    }
}
