package app.stats

import androidx.lifecycle.f0_2
import app.core.withDatabase
import app.deviceinfo.ZennonixDeviceInfo
import app.network.ApiRequests
import app.network.NetworkClient
import app.network.NetworkResponse2
import app.db.BatchRecord
import app.util.ResourceFormatter
import core.CoroutineHelper
import core.ModuleBase
import org.json.JSONArray
import org.json.JSONObject

/**
 * Uploads one stored batch of events through owner's auth protocol, then marks those event ids as
 * uploaded for batchIndex.
 */
class EngagementDispatchLambda(
    private val useIo: Boolean,
    private val owner: CrashRepository,
    private val sessionId: Int,
    private val batchSize: Int,
    private val batchIndex: Int,
    private val eventIds: ArrayList<Int?>,
    private val events: JSONArray
) {
    /**
     * Returns what the auth protocol's execute returns.
     */
    suspend operator fun invoke(): NetworkResponse2 {
        val modules = ModuleBase.registeredModules
        f0_2.n()
        val authProtocol = owner.authProtocol
        val request: suspend (NetworkClient, String, ZennonixDeviceInfo, BatchRecord?) -> NetworkResponse2? =
            request@{ net, token, stats, batch ->
                val attemptInfo = owner.loadAttemptInfo(batchIndex, eventIds)
                // Taken before the request, so markUploaded records when the attempt started
                // rather than when it finished.
                val startTs = System.currentTimeMillis()
                val isDebug = ModuleBase.isDebug // Debug flag
                val authHeader = "Bearer $token"
                val typeName = ResourceFormatter.nameOf(batchIndex)
                val mapId = stats.zennonixMapId
                val apid = stats.zennonixApid
                val packageName = owner.context.packageName
                // deviceId is sent only when a batch record exists and anonDeviceId only when it
                // does not, so at most one of the two goes out.
                val deviceId = if (batch != null) stats.deviceId else null
                // A blank customer group id is sent as absent, never as an empty value.
                val customerGroupId = batch?.orgId?.takeIf { it.isNotBlank() }
                val anonDeviceId = if (batch == null) stats.appVersionDeviceId else null
                val userId = batch?.userId
                val payload = owner.buildPayload(events, stats)
                val deviceApplicationId = CoroutineHelper.portalId()
                val applicationId = CoroutineHelper.projectId()
                val frameworkId = stats.zennonixFrameworkId
                val appVersionId = stats.zennonixAppVersionId

                val attempt = attemptInfo?.retryCount
                val firstAttemptTime = attemptInfo?.firstAttemptTimestamp
                val lastSeenTime = attemptInfo?.lastAttemptTimestamp

                val apiRequest = ApiRequests.buildUploadRequest(
                    isDebug, typeName, authHeader, mapId, apid, packageName, deviceId, anonDeviceId,
                    customerGroupId, userId, payload, deviceApplicationId, applicationId, frameworkId,
                    appVersionId, attempt, firstAttemptTime, lastSeenTime
                )

                val response = net.execute(apiRequest)
                // Runs once the call returns, whatever the response, null included; an exception
                // from the call skips it.
                withDatabase(owner.appDatabase) { it.markSynced(batchIndex, eventIds, startTs) }
                response
            }

        return authProtocol.execute(sessionId, batchSize, request)
    }
}
