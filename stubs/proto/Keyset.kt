/*
 * Stand-in (README: Stand-ins): the crypto library's keyset protos (keyset, key, key data, status, material type) as KeysetManager names them, with their builders (e() readies the instance e, b() builds it). Nothing that the app's jobs run reaches them.
 */
package proto

import com.google.crypto.tink.proto.OutputPrefixType

/**
 * b() returns the very instance the setters change, with no copy or freeze, unlike protobuf's
 * built messages.
 */
class MessageBuilder<T : Any>(@JvmField val e: T) {
    fun e() {}

    fun b(): T = e
}

enum class KeyStatus { UNKNOWN_STATUS, ENABLED, DISABLED, DESTROYED }

enum class KeyType { UNKNOWN_KEYMATERIAL, SYMMETRIC, ASYMMETRIC_PRIVATE, ASYMMETRIC_PUBLIC, REMOTE }

class Keyset {
    private var primaryKeyId = 0
    private val keys = ArrayList<KeysetKey>()

    fun getPrimaryKeyId() = primaryKeyId
    fun getKeyList(): List<KeysetKey> = keys
    fun getKeyCount() = keys.size
    fun getKey(index: Int) = keys[index]

    companion object {
        fun newBuilder() = MessageBuilder(Keyset())
        fun addKey(keyset: Keyset, key: KeysetKey) = keyset.keys.add(key)
        fun setPrimaryKeyId(keyset: Keyset, id: Int) { keyset.primaryKeyId = id }
    }
}

class KeysetKey {
    private var keyData: KeyProto? = null
    private var status: KeyStatus? = null
    private var keyId = 0
    private var outputPrefixType: OutputPrefixType? = null

    fun getKeyId() = keyId
    fun getStatus() = status ?: KeyStatus.UNKNOWN_STATUS
    fun hasKeyData() = keyData != null
    fun getKeyData() = keyData ?: KeyProto()
    fun getOutputPrefixType() = outputPrefixType ?: OutputPrefixType.UNKNOWN_PREFIX

    companion object {
        fun newBuilder() = MessageBuilder(KeysetKey())
        fun setKeyData(key: KeysetKey, data: KeyProto) { key.keyData = data }
        /**
         * A null status is kept and read back as UNKNOWN_STATUS; protobuf's generated setter
         * throws NullPointerException instead.
         */
        fun setStatus(key: KeysetKey, status: KeyStatus?) { key.status = status }
        fun setKeyId(key: KeysetKey, id: Int) { key.keyId = id }
        fun setOutputPrefixType(key: KeysetKey, prefix: OutputPrefixType) { key.outputPrefixType = prefix }
    }
}

class KeyProto {
    private var typeUrl = ""
    private var value = ByteArray(0)
    private var keyMaterialType = KeyType.UNKNOWN_KEYMATERIAL

    fun getTypeUrl() = typeUrl
    fun getValue() = value
    fun getKeyMaterialType() = keyMaterialType

    companion object {
        fun newBuilder() = MessageBuilder(KeyProto())
        fun setTypeUrl(data: KeyProto, typeUrl: String) { data.typeUrl = typeUrl }
        fun setValue(data: KeyProto, value: ByteArray) { data.value = value }
        fun setKeyMaterialType(data: KeyProto, type: KeyType) { data.keyMaterialType = type }
    }
}
