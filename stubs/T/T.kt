/*
 * Stand-in (README: Stand-ins): androidx insets-animation state and callback.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package T

import androidx.core.graphics.Insets

abstract class h_2 {
    @JvmField var b: List<*> = emptyList<Any>()
    @JvmField var c: Insets? = null
    @JvmField var d: Insets? = null
}

abstract class c_2 {
    @JvmField var c: Insets? = null
    @JvmField var d: Insets? = null
    abstract fun c()
}
