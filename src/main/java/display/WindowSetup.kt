/*
 * Window setup that MainActivity applies before its content is created: the Flutter UI draws edge
 * to edge, behind the system bars.
 */
package display

import android.app.Activity

import androidx.core.view.WindowCompat

object WindowSetup {
    fun setUp(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }
}
