/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package biometric

import javax.crypto.Cipher

interface AuthCallback {
    fun onSuccess(result: Any?)
    fun onError(error: Exception)
}

class CipherRequest(val input: ByteArray, val processor: Processor) {
    var output: ByteArray? = null

    interface Processor {
        fun process(input: ByteArray, cipher: Cipher?): ByteArray
    }
}
