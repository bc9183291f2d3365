/*
 * Stand-in (README: Stand-ins): the crypto library's AEAD type and its KMS client lookup (no client is registered here).
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package g3

import java.security.GeneralSecurityException

interface a_2

abstract class g_2 {
    abstract fun b(keyUri: String): Any

    companion object {
        @JvmStatic fun a(keyUri: String): g_2 = throw GeneralSecurityException("No KMS client does support: $keyUri")
    }
}
