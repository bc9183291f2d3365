/*
 * Stand-in (README: Stand-ins): androidx core's Handler.createAsync call (API 28).
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package handlers

import android.os.Handler
import android.os.Looper

object HandlerApi28 {
    @JvmStatic fun createAsync(looper: Looper): Handler = Handler.createAsync(looper)
}
