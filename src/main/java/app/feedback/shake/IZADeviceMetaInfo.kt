/*
 * Immutable snapshot of device state; FeedbackHelper reads its orientation for the feedback
 * screen.
 */
package app.feedback.shake

import deviceinfo.DeviceOrientation

data class IZADeviceMetaInfo(
    val orientation: DeviceOrientation,
    val networkStatus: Int,
    val batteryLevel: Int,
    val edgeStatus: String,
    val totalRam: String,
    val sessionStartTime: Long
)
