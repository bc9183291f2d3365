package app.sdk

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

/** Platform version checks, including comparison of preview build codenames. */
object SdkVersion {

    /**
     * Registration below runs once, when this object is first used, and only on API 30 or higher.
     */
    @JvmField
    val baseLevel: Int = 0

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES)
        }
    }

    /** Runtime codename check: returns true if the device's preview codename is at or after [codename]. */
    @JvmStatic
    fun isCodenameAtLeast(codename: String): Boolean {
        val deviceCodename = Build.VERSION.CODENAME
        // Release builds carry no preview codename, so they never count as a preview at or after
        // any codename.
        if (deviceCodename == "REL") return false
        val dl = deviceCodename.uppercase(Locale.ROOT)
        val cl = codename.uppercase(Locale.ROOT)
        // BAKLAVA is ranked after every other codename even though it sorts early alphabetically.
        // A device on BAKLAVA passes any other target, and a BAKLAVA target fails on any other
        // device.
        val dLast = dl.takeIf { it == "BAKLAVA" }?.let { 0 }
        val cLast = cl.takeIf { it == "BAKLAVA" }?.let { 0 }
        return when {
            dLast != null && cLast != null -> dLast >= cLast
            // Other codenames compare alphabetically after uppercasing. For example
            // "UPSIDEDOWNCAKE" >= "TIRAMISU" because 'U' > 'T', and "Tiramisu" matches "TIRAMISU".
            dLast == null && cLast == null -> dl >= cl
            else -> dLast != null
        }
    }

    /** True on API 31+, or on an API 30 preview build at codename S or later. */
    @JvmStatic
    fun isAtLeastS(): Boolean {
        // The codename check applies only on API 30 itself. API 31 and higher pass without it.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return true
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return isCodenameAtLeast("S")
        else return false
    }

    /** True on API 33+, or on an API 32 preview build at codename Tiramisu or later. */
    @JvmStatic
    fun isAtLeastTiramisu(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return true
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) return isCodenameAtLeast("Tiramisu")
        else return false
    }
}
