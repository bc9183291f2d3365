package modules

import android.content.Context
import android.content.pm.PackageInfo
import core.CoroutineHelper

object ModuleUtils {
    /** The app's id with the SDK: its package name. */
    fun getAppId(context: Context): String = context.packageName

    /** The app's package details. */
    fun readAppDetails(context: Context): PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

    /** Whether a network state (CoroutineHelper's NETWORK_ values) has a network. */
    fun isConnected(networkState: Int): Boolean = networkState != CoroutineHelper.NETWORK_NONE
}
