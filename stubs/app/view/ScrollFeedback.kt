/*
 * Stand-in (README: Stand-ins): androidx core's scroll feedback listener and its platform form (API 30).
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.view

import android.view.View

interface ScrollFeedbackListener {
    fun onScrollProgress(dx: Int, dy: Int, scrollX: Int, scrollY: Int)
    fun onScrollLimit(dx: Int, dy: Int, px: Int, isOver: Boolean)
}

class PlatformScrollFeedback(val view: View, val kind: Int)
