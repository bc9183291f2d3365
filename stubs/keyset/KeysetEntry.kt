/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package keyset

import keys.CryptoKey
import proto.KeyStatus
import proto.Keyset

class KeysetEntry(private val key: CryptoKey, val protoStatus: KeyStatus, val keyId: Int, val isPrimary: Boolean, val isFailed: Boolean) {
    val status: Any? get() = if (protoStatus == KeyStatus.ENABLED) com.google.crypto.tink.KeyStatus.ENABLED else null

    fun getKey() = key

    companion object {
        @JvmField val classMarker = Any()
    }
}

object KeysetInfoUtil {
    @JvmField val classMarker = Any()

    fun getKeysetInfo(keyset: Keyset): Any = keyset.getKeyList().map { it.getKeyId() }
}
