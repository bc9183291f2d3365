/*
 * Treats the first three sensor values as acceleration and turns strong, closely spaced readings
 * into a feedback prompt. onSensorChanged converts each reading to g and filters it by a threshold
 * and by the time gaps tracked in lastShakeTime and shakeCount. It then checks a preference, the
 * current activity and FeedbackHelper.isShakeDialogShowing. Only after those checks does it
 * capture a screenshot and build an AlertDialog with up to three buttons.
 */
package app.feedback.shake

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.WindowManager

import androidx.lifecycle.f0_2

import com.zoho.zennonix.feedback.ui.IZAFeedbackActivity
import com.zoho.zennonix.feedback.ui.IZAFeedbackDiagnosticsActivity
import com.zoho.zennonix.feedback.ui.IZAImageAnnotationActivity

import core.ContextWrapperFactory
import app.dialogs.ActivityDialogAction
import app.dialogs.CancelAction
import app.dialogs.DialogAction
import com.zoho.healthgrid.medscribe.R
import androidx.appcompat.app.AlertDialog

import kotlin.math.sqrt

/**
 * Counts strong shakes. Once FeedbackHelper.shakeCountToShowDialog of them land in a row, it
 * captures a screenshot and shows the report dialog.
 */
class ShakeDetector : SensorEventListener {
    /**
     * Starts at 0, so the first strong shake passes the 500 ms check and resets the count through
     * the 2 s check.
     */
    var lastShakeTime: Long = 0
    var shakeCount = 0
    override fun onSensorChanged(event: SensorEvent?) {
        event ?: return
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // Dividing by standard gravity gives g units. A device at rest reading (0, 0, 9.81) gives
        // a gForce of 1.0, while (19.6, 0, 9.8) gives about 2.23.
        val gX = x / SensorManager.GRAVITY_EARTH
        val gY = y / SensorManager.GRAVITY_EARTH
        val gZ = z / SensorManager.GRAVITY_EARTH

        val gForce = sqrt(gX * gX + gY * gY + gZ * gZ)
        if (gForce > FeedbackHelper.shakeThresholdGravity) {
            val now = System.currentTimeMillis()
            // Ignore shakes closer than 500 ms to the previous one.
            if (lastShakeTime + 500 > now) {
                return
            }
            // Restart counting after 2 s without shakes.
            if (lastShakeTime + 2000 < now) {
                shakeCount = 0
            }
            // Only shakes past the 500 ms gap update the time, so rejected shakes neither count
            // nor extend the 2 s window. Example: shakes at t, t+300, t+700 and t+3000 ms count 1,
            // ignored, 2, then restart at 1.
            lastShakeTime = now
            shakeCount++
            if (shakeCount >= FeedbackHelper.shakeCountToShowDialog) {
                // Reset before the preference and activity checks, so the count restarts even when
                // no dialog appears.
                shakeCount = 0
                // The dialog path runs only while this preference is true, and an absent key
                // counts as true.
                if (FeedbackHelper.module.getSharedPreferences().getBoolean("dontShowShakePopUp", true)) {
                    val activity = FeedbackHelper.module.getCurrentActivity()
                    // No dialog is shown over the feedback screens, or while
                    // FeedbackHelper.isShakeDialogShowing is true. It is set to true once a dialog
                    // is shown.
                    if (activity != null &&
                        activity !is IZAFeedbackActivity &&
                        activity !is IZAFeedbackDiagnosticsActivity &&
                        activity !is IZAImageAnnotationActivity &&
                        !FeedbackHelper.isShakeDialogShowing
                    ) {
                        try {
                            // A null screenshot returns from onSensorChanged with no dialog.
                            val file = FeedbackHelper.captureScreenshot(activity) ?: return
                            val localeContextWrapper = ContextWrapperFactory.wrap(activity)
                            // With theme 0, the builder takes the alert dialog theme from the
                            // activity's theme.
                            val builder = AlertDialog.Builder(activity, 0)
                            builder.setTitle(
                                localeContextWrapper.resources.getString(R.string.zennonix_shake_title))
                            builder.setNegativeButton(
                                localeContextWrapper.resources.getString(R.string.zennonix_shake_open_form),
                                ActivityDialogAction(activity, 1)
                            )
                            builder.setPositiveButton(
                                localeContextWrapper.resources.getString(R.string.zennonix_shake_dont_show), DialogAction(2)
                            )
                            // Screenshots cannot be annotated on secure windows.
                            if ((activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE) != WindowManager.LayoutParams.FLAG_SECURE) {
                                builder.setNeutralButton(
                                    localeContextWrapper.resources.getString(R.string.zennonix_shake_annotate),
                                    ScreenshotAnnotationClickListener(activity, file)
                                )
                            }
                            val dialog = builder.create()
                            dialog.setOnDismissListener(ShakeDialogDismissListener())
                            dialog.setOnCancelListener(CancelAction(1))
                            dialog.show()
                            // Set only after show() returns. If building or showing throws, the
                            // flag stays false and the next qualifying shake can try again.
                            FeedbackHelper.isShakeDialogShowing = true
                        } catch (e: Throwable) {
                            val message = "ZennonixFeedback: \n${e.stackTraceToString()}"
                            f0_2.n()
                        }
                    }
                }
            }
        }
    }

    /**
     * Accuracy changes are ignored; only readings drive the count.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }
}
