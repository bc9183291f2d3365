/*
 * Stand-in (README: Stand-ins): Material text-field end-icon delegates as DispatchRunnable names them (t shows or hides the icon, h is the dropdown's text view, m its shown state). Declared under the obfuscated names the code uses, with only the members it calls; nothing that the app's jobs run reaches them.
 */
package com.google.android.material.textfield

import android.widget.AutoCompleteTextView

abstract class c_2 {
    abstract fun t(show: Boolean)
}

abstract class i(@JvmField val h: AutoCompleteTextView) {
    @JvmField var m = false

    abstract fun t(checked: Boolean)
}
