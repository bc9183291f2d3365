/*
 * Stand-in (README: Stand-ins): an obfuscated helper of the analytics SDK that its code calls at
 * many points, declared with only the members called. n() is a debug trace point and u() marks
 * the end of a foreground session; neither has an effect here. q() tells whether the SDK is
 * switched off (never here), i() is the screen being shown, h() the user's country, j() whether the
 * device is online now, l() the network type of the session and m() the device's orientation.
 */
package androidx.lifecycle

import android.content.res.Configuration
import app.core.AppContextHolder
import core.CoroutineHelper
import core.ModuleBase
import deviceinfo.DeviceOrientation

class f0_2 {
    companion object {
        @JvmStatic fun n() {}

        @JvmStatic fun u() {}

        @JvmStatic fun q() = false

        @JvmStatic fun h(): String = java.util.Locale.getDefault().country

        @JvmStatic fun i(): String = app.analytics.ScreenTimerTracker.currentScreen ?: ""

        @JvmStatic fun j() = CoroutineHelper.checkConnected(AppContextHolder.context)

        @JvmStatic fun l() = ModuleBase.networkType

        @JvmStatic fun m() =
            if (AppContextHolder.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) DeviceOrientation.LANDSCAPE
            else DeviceOrientation.PORTRAIT
    }
}
