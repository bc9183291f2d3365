package modules

import android.content.Context
import core.CoroutineHelper

object ModuleUtils {
    /** The app's id with the SDK: its package name. */
    fun getAppId(context: Context): String = context.packageName

    /** Whether a network state (CoroutineHelper's NETWORK_ values) has a network. */
    fun isConnected(networkState: Int): Boolean = networkState != CoroutineHelper.NETWORK_NONE
}
