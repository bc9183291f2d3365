package ratings

import app.core.AppContextHolder
import app.network.RequestBuilder
import com.zoho.zennonix.rateus.ZennonixInAppRatings
import core.CoroutineHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Fetches the rating criteria from the SDK backend with the device's token, keeps the document as
 * the module's cached response and parses it in place of the criteria held.
 */
class SyncCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val deviceManager = AppContextHolder.getDeviceManager()
        // The device is set up at start on a coroutine of its own, which sets the row id when done.
        while (deviceManager.cachedDeviceRowId == -1) delay(100)
        val response = AppContextHolder.authProtocol.execute(deviceManager.cachedDeviceRowId, -1) { network, token, device, _ ->
            network.execute(RequestBuilder("/sdk/v1/${CoroutineHelper.portalId()}/${CoroutineHelper.projectId()}/rateus/criteria").apply {
                method = "GET"
                headers = mapOf("Authorization" to "Bearer $token", "mapid" to device.zennonixMapId, "apid" to device.zennonixApid)
                queryParams = mapOf("deviceid" to device.deviceId, "appversionid" to device.zennonixAppVersionId)
            }.build())
        }
        val criteria = response.json?.optJSONObject("data")
        if (!response.isSuccess || criteria == null) return
        ZennonixInAppRatings.getPreferences().edit().putString(ZennonixInAppRatings.LAST_RESPONSE_KEY, criteria.toString()).apply()
        synchronized(ZennonixInAppRatings.lock) {
            ZennonixInAppRatings.criteriaMap.clear()
            ZennonixInAppRatings.parseCriteria(criteria)
        }
    }
}
