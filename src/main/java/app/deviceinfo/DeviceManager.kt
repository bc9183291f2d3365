/*
 * This device's record in the SDK. deviceSetup collects the device's fields, stores them as a new
 * row when they changed, and registers a row still pending with the backend, which answers the
 * device id and the ids of its names. getDevice reads the newest row under the same lock.
 */
package app.deviceinfo

import android.content.Context
import android.os.Build
import app.core.AppDatabase
import app.core.withDatabase
import app.network.NetworkClient
import app.network.RequestBuilder
import core.CoroutineHelper
import java.util.TimeZone
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DeviceManager(
    private val context: Context,
    @JvmField val databaseHolder: AppDatabase,
    private val network: NetworkClient
) {
    val coroutineContext: CoroutineContext = Dispatchers.IO
    /**
     * Mutex is not reentrant, so code already holding it inside deviceSetup must not try to take
     * it again.
     */
    @JvmField val mutex = Mutex()

    /** The newest device row's id, once setup has run; -1 before. */
    @Volatile var cachedDeviceRowId = -1

    suspend fun getDevice(): ZennonixDeviceInfo? = LockedDeviceInfoFetcher(this).fetch()

    suspend fun deviceSetup() = mutex.withLock {
        // A failing database also gives null here, which counts as no stored row, so a fresh row
        // is collected and inserted.
        val stored = withDatabase(databaseHolder) { loadLatestDeviceInfo(it) } as ZennonixDeviceInfo?
        var device = collect(stored?.uuid ?: UUID.randomUUID().toString())
        // The stored uuid is kept, so a fresh UUID is made only when no row exists; a new row is
        // inserted when the collected values are not equal to the stored row by
        // ZennonixDeviceInfo's equals.
        if (stored == null || stored != device) {
            // When the insert fails, setup returns early without registering, and
            // cachedDeviceRowId keeps its previous value.
            device.rowId = withDatabase(databaseHolder) { it.getDeviceDao().insertDeviceInfo(device) }?.toInt() ?: return@withLock
        } else {
            // Using the stored row keeps its rowId, sync state and the ids the backend returned,
            // which the freshly collected object does not carry.
            device = stored
        }
        // Only a row still pending is registered; a row already registered skips the network call.
        if (device.isSyncPending) register(device)
        // Set whether registration succeeded or failed, so the row can be found by id either way.
        cachedDeviceRowId = device.rowId
    }

    private suspend fun register(device: ZennonixDeviceInfo) {
        // No Authorization header is sent, only mapid and apid from the config.
        val request = RequestBuilder("/sdk/v1/${CoroutineHelper.portalId()}/${CoroutineHelper.projectId()}/device/add").apply {
            headers = mapOf("mapid" to device.zennonixMapId, "apid" to device.zennonixApid)
            setBody(device.toJsonForRequest().toString().toByteArray())
        }.build()
        val response = network.execute(request)
        val data = response.json?.optJSONObject("data")
        // getString and getLong throw JSONException when a key is missing; that exception leaves
        // deviceSetup, and withLock still releases the mutex.
        if (response.isSuccess && data != null) {
            device.deviceId = data.getString("deviceid")
            device.appVersionDeviceId = data.getString("anondeviceid")
            device.deviceTypeId = data.getLong("devicetypeid")
            device.modelId = data.getLong("modelid")
            device.osVersionId = data.getLong("osversionid")
            device.timeZoneId = data.getLong("timezoneid")
            device.isSyncPending = false
            device.isActive = true
            device.timestamp = System.currentTimeMillis()
        } else {
            // A failed attempt only counts up retryCount; the row stays pending, so the next
            // deviceSetup tries again.
            device.retryCount++
        }
        // The row is saved in both cases, storing either the backend's ids or the higher retry
        // count.
        withDatabase(databaseHolder) { it.getDeviceDao().updateDeviceInfo(device) }
    }

    private fun collect(uuid: String): ZennonixDeviceInfo {
        val settings = CoroutineHelper.config()
        val metrics = context.resources.displayMetrics
        // getPackageInfo throws NameNotFoundException for an unknown package.
        val version = context.packageManager.getPackageInfo(context.packageName, 0)
        return ZennonixDeviceInfo(
            uuid, Build.MODEL, CoroutineHelper.getDeviceType(context), CoroutineHelper.getAppVersion(context),
            version.longVersionCode.toString(), CoroutineHelper.getServiceProviderName(context),
            TimeZone.getDefault().id, CoroutineHelper.getRAMValue(context), CoroutineHelper.getROMValue(),
            Build.VERSION.RELEASE, metrics.widthPixels.toString(), metrics.heightPixels.toString(),
            settings.value("appVersionId"), settings.value("appReleaseVersionId"), settings.value("platformId"),
            settings.value("frameworkId"), settings.value("aaid"), settings.value("apid"), settings.value("mapId"),
            settings.value("rsaKey")
        )
    }
}
