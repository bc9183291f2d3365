/*
 * The analytics SDK's service locator: the application context, set when the app starts, and the
 * SDK's shared parts, each made on first use.
 */
package app.core

import android.content.Context
import app.deviceinfo.DeviceTrackingState
import app.lifecycle.ActivityTracker

object AppContextHolder {
    lateinit var context: Context

    val activityTracker by lazy { ActivityTracker(context) }

    /** The SDK's one database holder. */
    val appDatabase by lazy { AppDatabase() }

    private val trackingState by lazy { DeviceTrackingState(context) }

    fun getDeviceTrackingState(): DeviceTrackingState = trackingState
}
