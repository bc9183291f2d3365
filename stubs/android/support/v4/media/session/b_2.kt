/*
 * Stand-in (README: Stand-ins): a library class named by DispatchHandler; X serializes key parameters.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package android.support.v4.media.session

open class b_2 {
    companion object {
        @JvmStatic fun X(parameters: Any?): ByteArray = parameters.toString().toByteArray()
    }
}
