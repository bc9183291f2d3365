package app.stats

import common.AppticsGlobals
import common.lazyInstance
import common.preparePayload
import common.requestHeader
import common.requestParam
import common.withDatabase
import model.StatsEntry
import network.NetworkClient
import network.NetworkResponse2
import network.buildRequest
import org.json.JSONArray
import org.json.JSONObject
import app.db.BatchRecord
import support.send

internal suspend fun StatsManager.anrReport(
    networkClient: NetworkClient,
    token: String,
    statsEntry: StatsEntry,
    sessionRecord: BatchRecord?,
    list: ArrayList<Any>,
    exceptionDetails: JSONArray
): NetworkResponse2 {
    val context = this.context
    val anrRecord = fetchAnrRecord(list)

    lazyInstance
    // Taken before sending, so saveAnr records when this attempt started, not when the response
    // arrived.
    val startTime = System.currentTimeMillis()

    val config = AppticsGlobals.configManager
    // Exactly one identity is sent: deviceUserId when sessionRecord exists, anonymousId otherwise;
    // orgId only when it is not blank.
    val result = send(
        networkClient,
        buildRequest(
            config, "anr",
            "Bearer $token",
            statsEntry.appVersionId, statsEntry.appReleaseId,
            context.packageName,
            statsEntry.deviceUserId.takeIf { sessionRecord != null },
            statsEntry.anonymousId.takeIf { sessionRecord == null },
            sessionRecord?.orgId?.takeIf { sessionRecord != null && it.isNotBlank() },
            sessionRecord?.userId,
            preparePayload(context, JSONObject().apply {
                put("meta", statsEntry.metaJson())
                put("exceptiondetails", exceptionDetails)
            }.toString()),
            requestParam(), requestHeader(),
            statsEntry.frameworkId, statsEntry.platformId,
            anrRecord?.retryCount, anrRecord?.firstAttemptTimestamp, anrRecord?.lastAttemptTimestamp,
        )
    )

    // saveAnr runs after send returns, whatever the outcome, and the response is returned
    // unchanged.
    withDatabase(dbHolder) { saveAnr(list, startTime, it) }
    return result
}
