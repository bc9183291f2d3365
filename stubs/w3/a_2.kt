/*
 * Stand-in (README: Stand-ins): the crypto library's byte string.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package w3

class a_2(private val bytes: ByteArray) {
    fun b(): ByteArray = bytes.copyOf()
}
