/*
 * Stand-in (README: Stand-ins): an androidx input-content request; e holds the content info.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package B

abstract class b_2 {
    @JvmField var e: Any? = null
}
