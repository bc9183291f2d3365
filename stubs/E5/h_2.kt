/*
 * Stand-in (README: Stand-ins): the crypto library's key base; Material holds a key's secret bytes in e.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package E5

abstract class h_2 {
    class Material(@JvmField val e: Any?)
}
