package app.stats

import androidx.lifecycle.f0_2
import app.core.CoroutineHelper
import app.core.SdkConfig
import app.engagement.EngagementRepository
import app.http.execute
import app.model.StatsEntry
import app.network.ApiRequests
import app.network.NetworkClient
import app.network.NetworkResponse
import app.network.RequestBuilder
import app.db.BatchRecord
import app.util.ResourceFormatter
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
    private val eventIds: ArrayList<Any>,
    private val events: JSONArray
) {
    /**
     * Returns whatever the auth protocol's send call returns, which may be null.
     */
    suspend operator fun invoke(): NetworkResponse? {
        val modules = SdkConfig.registeredModules
        f0_2.n()
        val authProtocol = owner.authProtocol
        val request: suspend (NetworkClient, String, StatsEntry, BatchRecord?) -> NetworkResponse? =
            request@{ net, token, stats, batch ->
                val attemptInfo = owner.loadAttemptInfo(batchIndex, eventIds)
                // Taken before the request, so markUploaded records when the attempt started
                // rather than when it finished.
                val startTs = System.currentTimeMillis()
                val isDebug = SdkConfig.isDebug // Debug flag
                val authHeader = "Bearer $token"
                val typeName = ResourceFormatter.nameOf(batchIndex)
                val mapId = stats.mapId
                val apid = stats.apid
                val packageName = owner.context.packageName
                // deviceId is sent only when a batch record exists and anonDeviceId only when it
                // does not, so at most one of the two goes out.
                val deviceId = if (batch != null) stats.deviceId else null
                // A blank customer group id is sent as absent, never as an empty value.
                val customerGroupId = batch?.customerGroupId?.takeIf { it.isNotBlank() }
                val anonDeviceId = if (batch == null) stats.anonDeviceId else null
                val userId = batch?.userId
                val payload = owner.buildPayload(events, stats)
                val deviceApplicationId = CoroutineHelper.portalId()
                val applicationId = CoroutineHelper.projectId()
                val frameworkId = stats.frameworkId
                val appVersionId = stats.appVersionId

                val attempt = attemptInfo?.attempt
                val firstAttemptTime = attemptInfo?.firstAttemptTime
                val lastSeenTime = attemptInfo?.lastSyncTime

                val apiRequest = ApiRequests.buildUploadRequest(
                    isDebug, typeName, authHeader, mapId, apid, packageName, deviceId, anonDeviceId,
                    customerGroupId, userId, payload, deviceApplicationId, applicationId, frameworkId,
                    appVersionId, attempt, firstAttemptTime, lastSeenTime
                )

                val response = if (useIo) net.executeIo(apiRequest, true) else net.execute(apiRequest)
                // Runs once the call returns, whatever the response, null included; an exception
                // from the call skips it.
                CoroutineHelper.withDatabase(owner.database) { it.markUploaded(batchIndex, eventIds, startTs) }
                response
            }

        // useIo selects both the send variant here and the execute variant above, so the two
        // always match.
        return if (useIo) authProtocol.sendIo(sessionId, batchSize, request)
            else authProtocol.send(sessionId, batchSize, request)
    }
}
