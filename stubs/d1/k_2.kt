/*
 * Stand-in (README: Stand-ins): the crypto library's FIPS check; no FIPS-only mode is set here.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package d1

object k_2 {
    @JvmStatic fun b(algorithm: Int): Boolean = true
}
