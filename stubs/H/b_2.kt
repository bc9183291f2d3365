/*
 * Stand-in (README: Stand-ins): an androidx insets helper.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package H

import androidx.core.graphics.Insets

object b_2 {
    @JvmStatic fun b(a: Insets, b: Insets): Insets = Insets.subtract(a, b)
}
