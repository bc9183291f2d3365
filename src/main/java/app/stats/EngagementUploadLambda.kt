/*
 * Sends one stored engagement batch to the backend. The request lambda puts the device's meta into
 * the payload, gzips it, picks the legacy or the versioned endpoint by the first event's shape,
 * sends the request, and then stamps the batch's last attempt with the time taken before sending,
 * whatever the response was. Who the batch belongs to decides the ids: with a user, the device id,
 * the user id and a non-blank org; without one, only the anonymous device id. The attempt
 * bookkeeping comes from the batch's stored stats, and each optional value is sent only when it is
 * present.
 */
package app.stats

import app.core.withDatabase
import app.db.BatchRecord
import app.deviceinfo.ZennonixDeviceInfo
import app.engagement.EngagementRepository
import app.engagement.SetLastAttemptLambda
import app.network.NetworkClient
import app.network.NetworkResponse
import app.network.RequestBuilder
import core.CoroutineHelper
import core.ModuleBase
import org.json.JSONObject

class EngagementUploadLambda(
    private val batchId: Int,
    private val repository: EngagementRepository,
    private val payload: JSONObject
) {
    /**
     * The payload object is changed in place, so a second call on it replaces the "meta" put there
     * by the first. The response is returned as it is, failed or not, and the caller judges it.
     */
    val request: suspend (NetworkClient, String, ZennonixDeviceInfo, BatchRecord?) -> NetworkResponse? =
        { net, token, deviceInfo, user ->
            payload.put("meta", deviceInfo.toJsonOrNull()!!)
            val body = CoroutineHelper.compressPayload(repository.context, payload.toString())
            val engagementStats = repository.loadAttemptStats(batchId)
            val startTs = System.currentTimeMillis()

            // Batches whose first entry carries a numeric "event" id go to the older endpoint
            val events = if (payload.has("events")) payload.getJSONArray("events") else null
            val isLegacy = events != null && events.length() != 0 &&
                try {
                    // getLong throws when the first event has no "event" key or its value can't be
                    // read as a number. {"event": 12} and {"event": "12"} both count as legacy;
                    // {"event": "open"} does not. An empty or missing "events" array is never
                    // legacy.
                    events.getJSONObject(0).getLong("event")
                    true
                } catch (e: Exception) {
                    false
                }

            val authHeader = "Bearer $token"
            val mapId = deviceInfo.zennonixMapId
            val apid = deviceInfo.zennonixApid
            val deviceId = if (user != null) deviceInfo.deviceId else null
            val customerGroupId = user?.orgId?.takeIf { it.isNotBlank() }
            val anonDeviceId = if (user == null) deviceInfo.appVersionDeviceId else null
            val userId = user?.userId
            val attempt = engagementStats?.retryCount
            val firstAttemptTime = engagementStats?.firstAttemptTimestamp
            val lastSeenTime = engagementStats?.lastAttemptTimestamp

            val headers = hashMapOf<String, String>(
                "Authorization" to authHeader,
                "mapid" to mapId,
                "apid" to apid,
                "Content-Encoding" to "application/gzip"
            )

            val apiRequest = if (isLegacy) {
                // The legacy path carries neither the portal and project ids nor a debug variant,
                // and it sends no appversionid or frameworkid.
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
                val isDebug = ModuleBase.isDebug
                val deviceApplicationId = CoroutineHelper.portalId()
                val applicationId = CoroutineHelper.projectId()
                val appVersionId = deviceInfo.zennonixAppVersionId
                val frameworkId = deviceInfo.zennonixFrameworkId

                // This has the same path and parameters as ApiRequests.buildUploadRequest would
                // build with the type name "engagement".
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
                // These two are always sent on the versioned endpoint, unlike the optional ids
                // around them.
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
            withDatabase(repository.db) { SetLastAttemptLambda(batchId, startTs).invoke(it) }
            response
        }
}
