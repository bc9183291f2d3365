/*
 * Stand-in (README: Stand-ins): appcompat's toolbar action bar (M_2: its decor toolbar a and window callback b) and its menu callback (L).
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package androidx.appcompat.app

import android.view.Window

class M_2(@JvmField val a: Decor, @JvmField val b: Window.Callback) {
    class Decor(@JvmField val a: Bar)

    /** p tells whether the overflow menu shows. */
    interface Bar {
        fun p(): Boolean
    }
}

class L(@JvmField val a: Holder) {
    class Holder(@JvmField val b: Window.Callback)
}
