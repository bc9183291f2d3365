/*
 * Stand-in (README: Stand-ins): the bottom-sheet dialog's edge-to-edge parts.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package ui

import android.view.View
import android.view.Window
import androidx.core.view.WindowInsetsCompat

class EdgeToEdgeCallback(val sheet: View?, val insets: WindowInsetsCompat) {
    var window: Window? = null
        private set

    fun setWindow(window: Window?) { this.window = window }
}

abstract class SheetDialog {
    var edgeToEdgeCallback: EdgeToEdgeCallback? = null
    abstract val behavior: Behavior
    abstract val sheet: View?
    abstract val window: Window?

    class Behavior {
        @JvmField val W = ArrayList<EdgeToEdgeCallback?>()
    }
}
