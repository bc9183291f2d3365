/*
 * Ties shake detection to the activity lifecycle: on start it registers the controller's shake
 * detector for accelerometer events, and on stop it unregisters it. The sensor manager lives on
 * the controller and is created on the first start that needs it.
 */
package app.feedback.shake

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

import androidx.lifecycle.f0_2

import core.ModuleBase
import app.lifecycle.ActivityLifecycleEvent
import app.lifecycle.ActivityListener

internal class ShakeEventHandler(private val shakeFeedbackManager: ShakeController) :
    ActivityListener {

    override fun onActivityEvent(event: ActivityLifecycleEvent, activity: Activity) {
        when (event) {
            ActivityLifecycleEvent.ON_START -> {
                // A missing preference counts as enabled, because the default passed is true.
                val isShakeFeedBackEnabled =
                    FeedbackHelper.module.getSharedPreferences().getBoolean("dontShowShakePopUp", true)
                if (isShakeFeedBackEnabled) {
                    // Created once and kept on the controller, so later starts reuse it and
                    // ON_STOP unregisters from the same instance.
                    if (shakeFeedbackManager.sensorManager == null)
                        shakeFeedbackManager.sensorManager =
                            shakeFeedbackManager.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                    shakeFeedbackManager.sensorManager!!.registerListener(
                        shakeFeedbackManager.shakeDetector,
                        shakeFeedbackManager.sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL
                    )

                    ModuleBase.activityListeners
                    f0_2.n()
                }
            }

            ActivityLifecycleEvent.ON_STOP -> {
                // If no start ever created the manager, it is still null and this does nothing.
                shakeFeedbackManager.sensorManager?.unregisterListener(shakeFeedbackManager.shakeDetector)
                ModuleBase.activityListeners
                f0_2.n()
            }

            else -> {

            }
        }
    }
}
