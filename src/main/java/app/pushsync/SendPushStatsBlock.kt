/*
 * Builds and sends one gzipped upload of push statistics for a single device or anonymous
 * identity. The caller's JSON gets the device's metadata, the auth and id headers are set, and the
 * request is passed to the client. Whatever the send returns goes back to the caller unchanged.
 */
package app.pushsync

import core.CoroutineHelper
import app.deviceinfo.ZennonixDeviceInfo
import app.network.RequestBuilder
import app.network.NetworkClient

import org.json.JSONObject

/**
 * Sends the push statistics in [statsJson], gzipped, to the channel/add endpoint.
 */
internal suspend fun sendPushStatsBlock(client: NetworkClient, token:String, device: ZennonixDeviceInfo, statsJson: JSONObject, manager: PushStatsManager, anonymous: Boolean): Any? {
    // Meta is added before serialization so that it is part of the compressed body, and it
    // overwrites any earlier meta key.
    statsJson.put("meta", device.toJsonOrNull()!!)
    val context = manager.context
    val gzipData = CoroutineHelper.compressPayload(context,statsJson.toString())
    val requestToken = "Bearer ${token}"
    val mapid = device.zennonixMapId
    val apid = device.zennonixApid
    // Exactly one of deviceid and anonymousId is non-null. For example, anonymous = true sends
    // appVersionDeviceId as anondeviceid and leaves deviceid out entirely.
    val deviceid = if(anonymous) null else device.deviceId
    val anonymousId = if(anonymous) device.appVersionDeviceId else null
    val portalId = CoroutineHelper.portalId()
    val projectId = CoroutineHelper.projectId()
    // The path embeds the portal and project ids read from CoroutineHelper when each request is
    // made.
    val requestUrl = "/sdk/v1/${portalId}/${projectId}/channel/add"
    val appversionid = device.zennonixAppVersionId
    val frameworkid = device.zennonixFrameworkId
    val headermap = hashMapOf("Authorization" to requestToken, "mapid" to mapid, "apid" to apid, "Content-Encoding" to "application/gzip")
    // Device ids are only sent when present
    val params = HashMap<String, String>()
    if (deviceid != null) params["deviceid"] = deviceid
    if (anonymousId != null) params["anondeviceid"] = anonymousId
    params["appversionid"] = appversionid
    params["frameworkid"] = frameworkid
    val request = RequestBuilder(requestUrl).apply { headers = headermap; queryParams = params; setBody(gzipData) }.build()
    // Only builds and dispatches the request; deleting or requeueing the rows is left to the
    // caller.
    return client.execute(request)
}
