/*
 * Stand-in (README: Stand-ins): the crypto library's key template parser.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package u3

object b0_2 {
    @JvmStatic fun I(bytes: ByteArray, registry: Any?): Any = bytes
}
