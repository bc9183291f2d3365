/*
 * Uploads an ANR report for the given row ids. It first looks up the pending record with
 * fetchPendingStats, then builds an "anr" upload request with the token, device ids, package name
 * and a compressed JSON body, and sends it through networkClient. Afterwards it stamps the rows'
 * last attempt time. The retry count and the first and last attempt timestamps come from the
 * fetched record, and all three are null when no record is found.
 */
package app.stats

import app.core.withDatabase
import app.deviceinfo.ZennonixDeviceInfo
import app.network.ApiRequests
import app.network.NetworkClient
import app.network.NetworkResponse
import core.CoroutineHelper
import core.ModuleBase
import org.json.JSONArray
import org.json.JSONObject
import app.db.BatchRecord

internal suspend fun StatsRepository.anrReport(
    networkClient: NetworkClient,
    token: String,
    deviceInfo: ZennonixDeviceInfo,
    user: BatchRecord?,
    list: ArrayList<Int?>,
    exceptionDetails: JSONArray
): NetworkResponse {
    val context = this.context
    val anrRecord = fetchPendingStats(list)

    CoroutineHelper.lazyInstance
    // startTime is taken before the request, so the stored last attempt time marks when this
    // attempt began, not when the response came back.
    val startTime = System.currentTimeMillis()

    val isDebug = ModuleBase.isDebug
    // Exactly one identity is sent: deviceUserId when user exists, anonymousId otherwise;
    // orgId only when it is not blank.
    val result = networkClient.execute(
        ApiRequests.buildUploadRequest(
            isDebug, "anr",
            "Bearer $token",
            deviceInfo.zennonixMapId, deviceInfo.zennonixApid,
            context.packageName,
            deviceInfo.deviceId.takeIf { user != null },
            deviceInfo.appVersionDeviceId.takeIf { user == null },
            user?.orgId?.takeIf { user != null && it.isNotBlank() },
            user?.userId,
            CoroutineHelper.compressPayload(context, JSONObject().apply {
                // The body is the JSON text of an object with the keys meta and exceptiondetails,
                // passed through compressPayload before it goes into the request.
                put("meta", deviceInfo.toJsonOrNull())
                put("exceptiondetails", exceptionDetails)
            }.toString()),
            CoroutineHelper.portalId(), CoroutineHelper.projectId(),
            deviceInfo.zennonixFrameworkId, deviceInfo.zennonixAppVersionId,
            anrRecord?.retryCount, anrRecord?.firstAttemptTimestamp, anrRecord?.lastAttemptTimestamp,
        )
    )

    // setLastAttemptTime runs after the request returns, whatever the outcome, and the response is
    // returned unchanged.
    withDatabase(database) { it.setLastAttemptTime(list, startTime) }
    return result
}
