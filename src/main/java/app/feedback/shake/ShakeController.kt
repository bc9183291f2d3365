/*
 * Holds a context and its ShakeDetector; sensorManager starts null.
 */
package app.feedback.shake

import android.content.Context
import android.hardware.SensorManager

class ShakeController(val context: Context, val shakeDetector: ShakeDetector) {
    var sensorManager: SensorManager? = null
}
