/*
 * Stand-in (README: Stand-ins): flutter_secure_storage's cipher migration: the biometric callback,
 * the pending request and the store it migrates.
 * Declared under the name the code uses, with only the members it calls; only EncryptedKeyStore's
 * unreached roles name it (the app uses that class as the device DAO).
 */
package migration

import android.content.Context
import android.content.SharedPreferences
import javax.crypto.Cipher
import keystore.ByteCipher

interface AuthCallback {
    fun onAuthenticationError(exception: Exception?)
    fun onSuccess(result: Any?)
}

interface MigrationCallback {
    fun onSuccess(result: Any?)
    fun onFailure(exception: Exception)
}

abstract class MigrationRequest {
    abstract val callback: MigrationCallback
    abstract val store: SecureStore
    abstract val payload: Any?
    abstract val preferences: SharedPreferences
    abstract val source: Any?
}

abstract class SecureStore {
    abstract val context: Context
    abstract val cipherFactory: CipherFactory
    abstract val options: Options
    abstract var storageCipher: ByteCipher
    abstract fun applyPayload(payload: Any?)

    interface CipherFactory {
        fun createCipher(context: Context, cipher: Cipher): ByteCipher
        fun hasPreviousCipher(): Boolean
        fun previousCipher(context: Context): PreviousCipher
    }

    interface PreviousCipher {
        fun clear()
    }

    interface Options {
        val prefix: String
    }

    companion object {
        @JvmStatic
        fun reencryptAll(pending: Map<*, *>, preferences: SharedPreferences, cipher: ByteCipher): Unit =
            throw UnsupportedOperationException()
    }
}
