package app.stats

import app.core.withDatabase
import app.deviceinfo.ZennonixDeviceInfo
import app.network.ApiRequests
import app.network.NetworkClient
import app.network.NetworkResponse2
import core.CoroutineHelper
import core.ModuleBase
import org.json.JSONArray
import org.json.JSONObject
import app.db.BatchRecord

internal suspend fun StatsRepository.anrReport(
    networkClient: NetworkClient,
    token: String,
    statsEntry: ZennonixDeviceInfo,
    sessionRecord: BatchRecord?,
    list: ArrayList<Int?>,
    exceptionDetails: JSONArray
): NetworkResponse2 {
    val context = this.context
    val anrRecord = fetchPendingStats(list)

    CoroutineHelper.lazyInstance
    // Taken before sending, so saveAnr records when this attempt started, not when the response
    // arrived.
    val startTime = System.currentTimeMillis()

    val config = ModuleBase.isDebug
    // Exactly one identity is sent: deviceUserId when sessionRecord exists, anonymousId otherwise;
    // orgId only when it is not blank.
    val result = networkClient.execute(
        ApiRequests.buildUploadRequest(
            config, "anr",
            "Bearer $token",
            statsEntry.zennonixMapId, statsEntry.zennonixApid,
            context.packageName,
            statsEntry.deviceId.takeIf { sessionRecord != null },
            statsEntry.appVersionDeviceId.takeIf { sessionRecord == null },
            sessionRecord?.orgId?.takeIf { sessionRecord != null && it.isNotBlank() },
            sessionRecord?.userId,
            CoroutineHelper.compressPayload(context, JSONObject().apply {
                put("meta", statsEntry.toJsonOrNull())
                put("exceptiondetails", exceptionDetails)
            }.toString()),
            CoroutineHelper.portalId(), CoroutineHelper.projectId(),
            statsEntry.zennonixFrameworkId, statsEntry.zennonixAppVersionId,
            anrRecord?.retryCount, anrRecord?.firstAttemptTimestamp, anrRecord?.lastAttemptTimestamp,
        )
    )

    // purgeStats runs after the request returns, whatever the outcome, and the response is returned
    // unchanged.
    withDatabase(database) { it.purgeStats(list, startTime) }
    return result
}
