/*
 * Stand-in (README: Stand-ins): crypto library internals: the primitive constructor, a keyed key, the primitive registry
 * and the output prefixes (TINK: 0x01 and the key id, LEGACY: 0x00 and the key id, RAW: none).
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package p3

import java.nio.ByteBuffer

interface y_2 {
    fun b(key: E5.h_2): Any
}

abstract class h_2(@JvmField val f: Parameters) : E5.h_2() {
    class Parameters(@JvmField val a: Any?, @JvmField val c: Any?, @JvmField val e: Enum<*>, @JvmField val f: Int?)

    companion object {
        @JvmStatic fun b0(parameters: Parameters) {}
    }
}

abstract class a_2 {
    abstract fun a(primitive: Class<*>, parameters: Any?): a_2
    abstract fun a(key: Any?): Any

    companion object {
        lateinit var d: a_2
    }
}

object p {
    @JvmField val a = w3.a_2(ByteArray(0))

    @JvmStatic fun a(keyId: Int?) = w3.a_2(ByteBuffer.allocate(5).put(0).putInt(keyId!!).array())

    @JvmStatic fun b(keyId: Int?) = w3.a_2(ByteBuffer.allocate(5).put(1).putInt(keyId!!).array())
}
