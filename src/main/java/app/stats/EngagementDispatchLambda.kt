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

/**
 * Uploads one engagement payload, choosing the legacy or the versioned endpoint from the shape of
 * its first event.
 */
class EngagementUploadLambda(
    private val batchId: Int,
    private val repository: EngagementRepository,
    private val payload: JSONObject
) {
    /**
     * Puts "meta" into the shared payload on every call, replacing any earlier value; a null from
     * toMetaJson throws here.
     */
    val request: suspend (NetworkClient, String, StatsEntry, BatchRecord?) -> NetworkResponse? =
        { net, token, stats, batch ->
            payload.put("meta", stats.toMetaJson()!!)
            val body = CoroutineHelper.compressPayload(repository.context, payload.toString())
            val engagementStats = repository.loadAttemptStats(batchId)
            val startTs = System.currentTimeMillis()

            // Batches whose first entry carries a numeric "event" id go to the older endpoint
            val events = if (payload.has("events")) payload.getJSONArray("events") else null
            val isLegacy = events != null && events.length() != 0 &&
                try {
                    // Only the first entry is checked; a missing "event", a value that cannot be
                    // read as a long, or a non-object entry makes this false.
                    events.getJSONObject(0).getLong("event")
                    true
                } catch (e: Exception) {
                    false
                }

            val authHeader = "Bearer $token"
            val mapId = stats.mapId
            val apid = stats.apid
            val deviceId = if (batch != null) stats.deviceId else null
            val customerGroupId = batch?.customerGroupId?.takeIf { it.isNotBlank() }
            val anonDeviceId = if (batch == null) stats.anonDeviceId else null
            val userId = batch?.userId
            val attempt = engagementStats?.attempt
            val firstAttemptTime = engagementStats?.firstAttemptTime
            val lastSeenTime = engagementStats?.lastSyncTime

            val headers = hashMapOf<String, String>(
                "Authorization" to authHeader,
                "mapid" to mapId,
                "apid" to apid,
                "Content-Encoding" to "application/gzip"
            )

            val apiRequest = if (isLegacy) {
                // The legacy path carries no appversionid, frameworkid or debug path.
                val builder = RequestBuilder("/sdk/api/zennonix/v1_1/engagement/add")
                builder.headers = headers

                val queryParams = HashMap<String, String>()
                deviceId?.let { queryParams["deviceid"] = it }
                anonDeviceId?.let { queryParams["anondeviceid"] = it }
                customerGroupId?.let { queryParams["customergroupid"] = it }
                userId?.let { queryParams["userid"] = it }
                attempt?.let { queryParams["attempt"] = it.toString() }
                firstAttemptTime?.let { queryParams["firstattempttime"] = it.toString() }
                lastSeenTime?.let { queryParams["lst"] = it.toString() }
                builder.queryParams = queryParams

                builder.setBody(body)
                builder.build()
            } else {
                val isDebug = SdkConfig.isDebug
                val deviceApplicationId = CoroutineHelper.portalId()
                val applicationId = CoroutineHelper.projectId()
                val appVersionId = stats.appVersionId
                val frameworkId = stats.frameworkId

                // In debug builds the request goes to a separate debug path under the same ids.
                val endPoint = if (isDebug) {
                    "/sdk/v1/$deviceApplicationId/$applicationId/debug/engagement/add"
                } else {
                    "/sdk/v1/$deviceApplicationId/$applicationId/engagement/add"
                }

                val builder = RequestBuilder(endPoint)
                builder.headers = headers

                val queryParams = HashMap<String, String>()
                deviceId?.let { queryParams["deviceid"] = it }
                anonDeviceId?.let { queryParams["anondeviceid"] = it }
                customerGroupId?.let { queryParams["customergroupid"] = it }
                // Unlike the optional ids, these two are always sent on this endpoint.
                queryParams["appversionid"] = appVersionId
                queryParams["frameworkid"] = frameworkId
                userId?.let { queryParams["userid"] = it }
                attempt?.let { queryParams["attempt"] = it.toString() }
                firstAttemptTime?.let { queryParams["firstattempttime"] = it.toString() }
                lastSeenTime?.let { queryParams["lst"] = it.toString() }
                builder.queryParams = queryParams

                builder.setBody(body)
                builder.build()
            }

            val response = net.execute(apiRequest)
            CoroutineHelper.withDatabase(repository.database) { it.markUploaded(batchId, startTs) }
            response
        }
}
