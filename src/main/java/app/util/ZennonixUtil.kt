package app.util

import app.core.AppContextHolder

/** Reads and sets the tracking state through the device's tracking-state store. */
object ZennonixUtil {
    fun getInstance() = this

    fun setTrackingState(state: Int) = AppContextHolder.getDeviceTrackingState().updateState(state)

    fun getTrackingState(): Int = AppContextHolder.getDeviceTrackingState().currentState()
}
