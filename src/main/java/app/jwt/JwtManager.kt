/*
 * The device's token for the SDK backend: the one stored in ZennonixJwtInfo, or a new one the
 * backend issues to the registered device when there is none or a refresh is forced.
 */
package app.jwt

import app.core.AppDatabase
import app.deviceinfo.ZennonixDeviceInfo
import app.network.NetworkClient
import app.network.RequestBuilder
import auth.MappedDeviceAuth
import core.CoroutineHelper

class JwtManager(private val network: NetworkClient, private val database: AppDatabase) {

    suspend fun token(device: ZennonixDeviceInfo, force: Boolean): String? {
        val dao = database.zennonixDB.getJwtDao()
        if (!force) dao.tokenOf(device.deviceId)?.authToken?.let { return it }
        val request = RequestBuilder("/sdk/v1/${CoroutineHelper.portalId()}/${CoroutineHelper.projectId()}/token").apply {
            headers = mapOf("mapid" to device.zennonixMapId, "apid" to device.zennonixApid)
            queryParams = mapOf("deviceid" to device.deviceId)
        }.build()
        val response = network.execute(request)
        val token = response.json?.optJSONObject("data")?.optString("token")?.takeIf { response.isSuccess } ?: return null
        dao.save(MappedDeviceAuth(device.deviceId, token, System.currentTimeMillis(), false))
        return token
    }
}
