/*
 * Stand-in (README: Stand-ins): androidx.webkit's cast of a provider object to a boundary interface.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package boundary

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object BoundaryProxy {
    @JvmStatic fun wrap(type: Class<*>, target: Any?): Any? =
        (target as? InvocationHandler)?.let { Proxy.newProxyInstance(type.classLoader, arrayOf(type), it) }
}
