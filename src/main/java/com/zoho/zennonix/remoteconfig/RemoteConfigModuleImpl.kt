/*
 * The remote-config module: the config document is fetched from the SDK backend with the device's
 * token, and the parsed config is kept in memory.
 */
package com.zoho.zennonix.remoteconfig

import android.content.SharedPreferences
import app.core.AppContextHolder
import app.network.RequestBuilder
import app.session.RemoteConfigCondition
import app.session.RemoteConfigModule
import app.session.RemoteConfigParameter
import core.CoroutineHelper
import core.ModuleBase
import core.ModuleType
import org.json.JSONObject

internal object RemoteConfigModuleImpl : ModuleBase(), RemoteConfigModule {
    @Volatile
    private var cache: Pair<HashMap<String, RemoteConfigParameter>, HashMap<String, RemoteConfigCondition>>? = null

    val sharedPreferences: SharedPreferences get() = getPreferences("zennonix_remote_config")

    override fun getModuleType() = ModuleType.REMOTECONFIG

    override fun initialize() {}

    override fun cachedConfig() = cache

    override fun cacheConfig(config: Pair<HashMap<String, RemoteConfigParameter>, HashMap<String, RemoteConfigCondition>>?) {
        cache = config
    }

    override suspend fun fetchDefault() = fetch(false)

    override suspend fun fetchForced() = fetch(true)

    /** The config document, or null when there is no registered device or the backend does not answer it. */
    private suspend fun fetch(force: Boolean): JSONObject? {
        val deviceRowId = AppContextHolder.getDeviceManager().getDevice()?.rowId ?: return null
        val response = AppContextHolder.authProtocol.execute(deviceRowId, -1) { network, token, device, _ ->
            network.execute(RequestBuilder("/sdk/v1/${CoroutineHelper.portalId()}/${CoroutineHelper.projectId()}/remoteconfig").apply {
                method = "GET"
                headers = mapOf("Authorization" to "Bearer $token", "mapid" to device.zennonixMapId, "apid" to device.zennonixApid)
                queryParams = mapOf("deviceid" to device.deviceId, "appversionid" to device.zennonixAppVersionId, "force" to force.toString())
            }.build())
        }
        return if (response.isSuccess) response.json?.optJSONObject("data") else null
    }
}
