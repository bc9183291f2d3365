/*
 * Stand-in (README: Stand-ins): a Gson reflection helper.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package C3

import java.lang.reflect.Constructor

object c_2 {
    /** The constructor as the messages name it. */
    @JvmStatic fun b(constructor: Constructor<*>): String = constructor.toString()
}
