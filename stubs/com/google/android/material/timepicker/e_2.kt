/*
 * Stand-in (README: Stand-ins): a Material time-picker view's deferred step (m) as DispatchRunnable names it. Declared under the obfuscated name the code uses; nothing that the app's jobs run reaches it.
 */
package com.google.android.material.timepicker

abstract class e_2 {
    abstract fun m()
}
