/*
 * Stand-in (README: Stand-ins): the crypto library's cipher and MAC primitives built by DispatchHandler.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package v3

import javax.crypto.spec.SecretKeySpec

class a_2(@JvmField val key: ByteArray, @JvmField val ivSize: Int)

class b_2(@JvmField val ivSize: Int, @JvmField val key: ByteArray, @JvmField val prefix: ByteArray)

class m_2(@JvmField val algorithm: String, @JvmField val key: SecretKeySpec)

class n_2(@JvmField val mac: m_2, @JvmField val tagSize: Int)

class f_2(@JvmField val cipher: a_2, @JvmField val mac: n_2, @JvmField val tagSize: Int, @JvmField val prefix: ByteArray)
