/*
 * Stand-in (README: Stand-ins): a library internal DispatchRunnable runs under this name, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.emoji

import android.content.Context
import androidx.core.provider.FontsContractCompat
import app.deviceinfo.EncryptedKeyStore

abstract class FontRequestLoader(val context: Context) {
    val lock = Any()
    var callback: LoaderCallback? = null

    abstract fun retrieveFontInfo(): FontsContractCompat.FontInfo

    abstract fun cleanUp()

    interface LoaderCallback {
        fun onLoaded(metadataRepo: EncryptedKeyStore)
        fun onFailed(throwable: Throwable?)
    }
}
