/*
 * Stand-in (README: Stand-ins): a one-argument callback.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package Z

interface g_2 {
    fun invoke(value: Any?)
}
