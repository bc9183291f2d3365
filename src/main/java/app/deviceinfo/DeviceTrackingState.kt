/*
 * The tracking (consent) state of this device, kept in the SDK's preferences; -2 means no state has
 * been chosen yet. The values are those of app.listener.TrackingState.
 */
package app.deviceinfo

import android.content.Context
import app.listener.TrackingState

class DeviceTrackingState(context: Context) {
    private val preferences = context.getSharedPreferences("zennonix_tracking", Context.MODE_PRIVATE)

    /** Told of tracking state changes (PushStatsManager sets itself). */
    var listener: Any? = null

    fun currentState(): Int = preferences.getInt("trackingState", -2)

    fun updateState(state: Int) {
        preferences.edit().putInt("trackingState", state).apply()
    }

    /** Crashes, non-fatals and ANRs are tracked in states 1, 3, 4 and 6. */
    fun isCrashTrackingEnabled() = currentState() in intArrayOf(
        TrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII.value,
        TrackingState.ONLY_CRASH_TRACKING_WITH_PII.value,
        TrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII.value,
        TrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII.value
    )

    /** Nothing to set up at start: the state is the stored preference the application sets. */
    fun initializeTracking() {}
}
