/*
 * Stand-in (README: Stand-ins): a library's empty style.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.common

import app.style.Style

class EmptyStyle private constructor() : Style {
    companion object {
        @JvmField val INSTANCE = EmptyStyle()
    }
}
