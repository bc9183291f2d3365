/*
 * Stand-in (README: Stand-ins): the crypto library's key serialization and primitive registries as KeysetManager names them, with only the members it calls. Nothing that the app's jobs run reaches them.
 */
package registry

import app.keyset.KeysetManager
import com.google.crypto.tink.proto.OutputPrefixType
import java.util.concurrent.atomic.AtomicReference
import keys.CryptoKey
import proto.KeyType

class KeyData(val typeUrl: String, val value: ByteArray, val keyMaterialType: KeyType, val outputPrefix: OutputPrefixType, val idRequirement: Int?) {
    val objectIdentifier: Any get() = typeUrl

    companion object {
        /**
         * create builds the key data with no checks; Tink's ProtoKeySerialization.create throws
         * GeneralSecurityException when a RAW prefix comes with an id requirement or another
         * prefix comes without one.
         */
        fun create(typeUrl: String, value: ByteArray, keyMaterialType: KeyType, outputPrefix: OutputPrefixType, idRequirement: Int?) =
            KeyData(typeUrl, value, keyMaterialType, outputPrefix, idRequirement)
    }
}

class KeyManagerRegistry(val parsers: Map<Any, Any>)

abstract class KeyRegistry {
    val current = AtomicReference<Any>(KeyManagerRegistry(emptyMap()))

    abstract fun serializeKey(key: CryptoKey): Any
    abstract fun parseKey(serialization: KeyData): CryptoKey

    companion object {
        lateinit var globalInstance: KeyRegistry
    }
}

data class TypedKey(val keyClass: Class<*>, val objectIdentifier: Any?)

class UnparsedKey(val serialization: KeyData) : CryptoKey() {
    override fun getIdRequirement() = serialization.idRequirement
}

class PrimitiveRegistry(val constructors: Map<Any?, Any?>, val wrappers: Map<Any?, Any?>)

object RegistryHolder {
    val globalInstance = Holder()

    class Holder {
        val current = AtomicReference<Any>(PrimitiveRegistry(emptyMap(), emptyMap()))
    }
}

data class PrimitiveKey(val keyClass: Class<*>, val primitiveClass: Class<*>)

abstract class PrimitiveConstructor(val keyClass: Class<*>, val primitiveClass: Class<*>)

interface PrimitiveWrapper {
    fun getInputClass(): Any
    fun wrap(keyset: KeysetManager, primitive: WrappedPrimitive): Any?
}

class WrappedPrimitive(val registry: PrimitiveRegistry, val wrapper: PrimitiveWrapper)
