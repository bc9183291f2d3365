/*
 * Builds and sends one gzipped upload of push statistics for a single device or anonymous
 * identity. The caller's JSON gets the entry's metadata, the auth and id headers are set, and the
 * request is passed to the client. Whatever the send returns goes back to the caller unchanged.
 */
package app.pushsync

import core.CoroutineHelper as ConnectionParams
import app.deviceinfo.ZennonixDeviceInfo as StatsEntry
import app.network.RequestBuilder
import app.network.NetworkClient

import org.json.JSONObject

/**
 * Sends the push statistics in [statsJson], gzipped, to the channel/add endpoint.
 */
internal suspend fun sendPushStatsBlock(client: NetworkClient, token:String, payload: StatsEntry, statsJson: JSONObject, manager: PushStatsManager, anonymous: Boolean): Any? {
    // Meta is added before serialization so that it is part of the compressed body, and it
    // overwrites any earlier meta key.
    statsJson.put("meta", payload.toJsonOrNull()!!)
    val context = manager.context
    val gzipData = ConnectionParams.compressPayload(context,statsJson.toString())
    val requestToken = "Bearer ${token}"
    val mapid = payload.zennonixMapId
    val apid = payload.zennonixApid
    // Exactly one of deviceid and anonymousId is non-null. For example, anonymous = true sends
    // appVersionDeviceId as anondeviceid and leaves deviceid out entirely.
    val deviceid = if(anonymous) null else payload.deviceId
    val anonymousId = if(anonymous) payload.appVersionDeviceId else null
    val portalId = ConnectionParams.portalId()
    val projectId = ConnectionParams.projectId()
    // The path embeds the portal and project ids read from ConnectionParams when each request is
    // made.
    val requestUrl = "/sdk/v1/${portalId}/${projectId}/channel/add"
    val appversionid = payload.zennonixAppVersionId
    val frameworkid = payload.zennonixFrameworkId
    val headermap = hashMapOf("Authorization" to requestToken, "mapid" to mapid, "apid" to apid, "Content-Encoding" to "application/gzip")
    // Device ids are only sent when present
    val params = HashMap<String, String>()
    if (deviceid != null) params["deviceid"] = deviceid
    if (anonymousId != null) params["anondeviceid"] = anonymousId
    params["appversionid"] = appversionid
    params["frameworkid"] = frameworkid
    val urlConnection = RequestBuilder(requestUrl).apply { headers = headermap; queryParams = params; setBody(gzipData) }.build()
    // Only builds and dispatches the request; deleting or requeueing the rows is left to the
    // caller.
    return client.execute(urlConnection)
}
