/*
 * The analytics SDK's device and settings helper: the SDK settings shipped with the app
 * (assets/zennonix.properties), the network state and the device's descriptive fields.
 */
package core

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import app.core.AppContextHolder
import java.io.ByteArrayOutputStream
import java.util.Properties
import java.util.zip.GZIPOutputStream

object CoroutineHelper {
    const val NETWORK_NONE = 0
    const val NETWORK_WIFI = 1
    const val NETWORK_CELLULAR = 2
    const val NETWORK_OTHER = 3

    private val settings by lazy {
        SdkSettings(Properties().apply { AppContextHolder.context.assets.open("zennonix.properties").use(::load) })
    }

    /** The SDK settings, read once from the app's assets. */
    fun config(): SdkSettings = settings

    /** The transport of the active network, or NETWORK_NONE without one. */
    fun networkTypeOf(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return NETWORK_NONE
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NETWORK_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NETWORK_CELLULAR
            else -> NETWORK_OTHER
        }
    }

    fun checkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.getNetworkCapabilities(manager.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /** The helper itself; a read of it initializes the object. */
    val lazyInstance get() = this

    /** Whether this build has the remote logger (the settings' loggerEnabled). */
    fun getLoggerFlag(): String = settings.value("loggerEnabled")

    fun portalId(): String = settings.value("portalId")

    fun projectId(): String = settings.value("projectId")

    /** The payload gzipped, as the backend takes request bodies. */
    fun compressPayload(context: Context, payload: String): ByteArray =
        ByteArrayOutputStream().also { bytes -> GZIPOutputStream(bytes).use { it.write(payload.toByteArray()) } }.toByteArray()

    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getDeviceType(context: Context): String =
        if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "smartphone"

    /** Total memory, in bytes. */
    fun getRAMValue(context: Context): String {
        val memory = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memory)
        return memory.totalMem.toString()
    }

    /** The battery's charge, in percent. */
    fun getBatteryLevel(context: Context): Int =
        (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

    /** Total internal storage, in bytes. */
    fun getROMValue(): String = StatFs(Environment.getDataDirectory().path).totalBytes.toString()

    fun getServiceProviderName(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperatorName ?: ""

    class SdkSettings(@JvmField val values: Properties) {
        fun majorVersion(): String = values.getProperty("majorVersion")
        fun minorVersion(): String = values.getProperty("minorVersion")
        fun value(name: String): String = values.getProperty(name, "")
    }
}
