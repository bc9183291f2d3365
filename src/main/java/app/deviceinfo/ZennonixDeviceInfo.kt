/*
 * Holds one device-info record and serialises it two ways: toJsonForRequest sends descriptive
 * values such as model and OS version, while toJsonOrNull sends resolved numeric ids and returns
 * nothing until those ids are known. The mutable fields outside the constructor carry resolution
 * and sync state, with -1 and empty strings marking values not yet resolved.
 */
package app.deviceinfo

import org.json.JSONException
import org.json.JSONObject

data class ZennonixDeviceInfo(
    val uuid: String,
    val model: String,
    val deviceType: String,
    val appVersionName: String,
    val appVersionCode: String,
    val serviceProvider: String,
    val timeZone: String,
    val ram: String,
    val rom: String,
    val osVersion: String,
    val screenWidth: String,
    val screenHeight: String,
    val zennonixAppVersionId: String,
    val zennonixAppReleaseVersionId: String,
    val zennonixPlatformId: String,
    val zennonixFrameworkId: String,
    val zennonixAaid: String,
    val zennonixApid: String,
    val zennonixMapId: String,
    val zennonixRsaKey: String
) {
    var rowId: Int = 0
    var timestamp: Long = 0
    var retryCount: Int = 0
    /**
     * -1 marks an unresolved id here and in the other id fields; toJsonOrNull will not build while
     * a checked id is -1.
     */
    var deviceTypeId: Long = -1
    var timeZoneId: Long = -1
    var modelId: Long = -1
    var deviceId: String = ""
    var appVersionDeviceId: String = ""
    var osVersionId: Long = -1
    var isValid: Boolean = true
    var isSyncPending: Boolean = true
    var isActive: Boolean = false
    var osType: String = "android"

    @Throws(JSONException::class)
    fun toJsonForRequest(): JSONObject {
        return JSONObject().apply {
            put("appversionid", zennonixAppVersionId)
            put("platformid", zennonixPlatformId)
            put("aaid", zennonixAaid)
            put("apid", zennonixApid)
            put("frameworkid", zennonixFrameworkId)
            put("devicetype", deviceType)
            put("model", model)
            put("osversion", osVersion)
            put("serviceprovider", serviceProvider)
            put("timezone", timeZone)
            put("ram", ram)
            put("rom", rom)
            put("screenwidth", screenWidth)
            put("screenheight", screenHeight)
        }
    }

    fun toJsonOrNull(): JSONObject? {
        val json = JSONObject().apply {
            put("platformid", zennonixPlatformId)
            put("devicetypeid", deviceTypeId)
            put("apid", zennonixApid)
            put("aaid", zennonixAaid)
            put("appversionid", zennonixAppVersionId)
            put("appreleaseversionid", zennonixAppReleaseVersionId)
            put("osversionid", osVersionId)
            put("modelid", modelId)
            put("frameworkid", zennonixFrameworkId)
            put("timezoneid", timeZoneId)
        }

        // Null is returned if the JSON text exceeds 10000 characters, if the device-type,
        // time-zone or model id is still -1, or if deviceId or osVersion is empty.
        return when {
            json.toString().length > 10000 -> null
            deviceTypeId == -1L -> null
            timeZoneId == -1L -> null
            modelId == -1L -> null
            deviceId.isEmpty() -> null
            osVersion.isEmpty() -> null
            else -> json
        }
    }
}
