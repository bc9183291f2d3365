/*
 * Stand-in (README: Stand-ins): the crypto library's AEAD primitives built by DispatchHandler.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package i3

import java.security.Provider
import javax.crypto.Cipher

/** A primitive with its parts (key, prefix, inner primitive). */
class l_2(@JvmField vararg val parts: Any?)

class o_2(@JvmField val size: Int) {
    companion object {
        /** An AES-GCM-SIV cipher, or null where the platform has none. */
        @JvmStatic fun f(): Cipher? = runCatching { Cipher.getInstance("AES/GCM-SIV/NoPadding") }.getOrNull()
    }
}

class e_2(@JvmField val key: ByteArray, @JvmField val prefix: ByteArray, @JvmField val cipher: o_2) {
    companion object {
        @JvmStatic fun c(cipher: Cipher?): Boolean = cipher != null
    }
}

class g_2(@JvmField val key: ByteArray, @JvmField val prefix: ByteArray, @JvmField val provider: Provider) {
    companion object {
        @JvmStatic fun c(): Cipher = Cipher.getInstance("ChaCha20-Poly1305")
    }
}
