/*
 * The SDK's debug view: while the app is in the foreground and online, start asks the backend
 * whether this device is in debug mode; in debug mode, engagements go to the backend's debug path.
 */
package app.core

import app.auth.AuthProtocol
import app.deviceinfo.DeviceManager
import app.network.RequestBuilder
import core.CoroutineHelper
import core.ModuleBase
import kotlinx.coroutines.Job

class DebugViewImpl(private val deviceManager: DeviceManager, private val authProtocol: AuthProtocol) {
    @Volatile var job: Job? = null

    suspend fun start() {
        val deviceRowId = deviceManager.getDevice()?.rowId ?: return
        val response = authProtocol.execute(deviceRowId, -1) { network, token, device, _ ->
            network.execute(RequestBuilder("/sdk/v1/${CoroutineHelper.portalId()}/${CoroutineHelper.projectId()}/debug").apply {
                method = "GET"
                headers = mapOf("Authorization" to "Bearer $token", "mapid" to device.zennonixMapId, "apid" to device.zennonixApid)
                queryParams = mapOf("deviceid" to device.deviceId)
            }.build())
        }
        if (response.isSuccess) ModuleBase.isDebug = response.json?.optJSONObject("data")?.optBoolean("debug") == true
    }
}
