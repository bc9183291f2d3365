/*
 * Registers a user row with the SDK backend: the device's token authorizes a user/add request that
 * carries the user id, org and properties. A forced run asks the backend for a new token first.
 */
package app.db

import app.core.withDatabase
import app.network.FailureReason
import app.network.NetworkResponse
import app.network.RequestBuilder
import core.CoroutineHelper
import org.json.JSONObject

internal class TokenFetchJob(private val sessionManager: SessionManager, private val rowId: Int, private val force: Boolean) {
    suspend operator fun invoke(): NetworkResponse {
        val user = withDatabase(sessionManager.database, UserInfoByRowIdQuery(rowId))
        val device = sessionManager.zennonixDeviceManager.getDevice()
        val token = if (user != null && device != null && device.deviceId.isNotEmpty()) {
            sessionManager.zennonixJwtManager.token(device, force)
        } else {
            null
        }
        if (user == null || device == null || token == null) {
            return NetworkResponse(null).apply { failureReason = FailureReason.UNKNOWN_FAILURE }
        }
        val body = JSONObject()
            .put("userid", user.userId)
            .put("orgid", user.orgId)
            .put("deviceid", device.deviceId)
            .put("properties", user.properties?.let { JSONObject(it) } ?: JSONObject())
        val request = RequestBuilder("/sdk/v1/${CoroutineHelper.portalId()}/${CoroutineHelper.projectId()}/user/add").apply {
            headers = mapOf("Authorization" to "Bearer $token", "mapid" to device.zennonixMapId, "apid" to device.zennonixApid)
            setBody(body.toString().toByteArray())
        }.build()
        return sessionManager.zennonixNetwork.execute(request)
    }
}
