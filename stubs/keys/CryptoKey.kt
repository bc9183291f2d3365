/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package keys

abstract class CryptoKey {
    abstract fun getIdRequirement(): Int?
}
