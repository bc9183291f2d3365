/*
 * Stand-in (README: Stand-ins): flutter_secure_storage's storage cipher.
 * Declared under the name the code uses, with only the members it calls; only EncryptedKeyStore's
 * unreached roles name it (the app uses that class as the device DAO).
 */
package keystore

import android.content.Context

interface ByteCipher {
    fun encrypt(plaintext: ByteArray): ByteArray
    fun decrypt(encrypted: ByteArray): ByteArray
    fun clearKey(context: Context)
}
