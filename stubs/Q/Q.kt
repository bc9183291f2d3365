/*
 * Stand-in (README: Stand-ins): androidx core view internals named by the merged handler classes: the
 * content-info builder (compat form).
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package Q

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import androidx.core.view.ContentInfoCompat

/** A content-info builder; c sets the link URI. */
interface c_2 {
    fun c(linkUri: Uri?)
    fun setExtras(extras: Bundle?)
    fun build(): ContentInfoCompat
}

/** The builder used below API 31: e is the clip, n the source. */
open class d_2 : c_2 {
    @JvmField var e: ClipData? = null
    @JvmField var n: Int = 0
    private var linkUri: Uri? = null
    private var extras: Bundle? = null

    override fun c(linkUri: Uri?) { this.linkUri = linkUri }
    override fun setExtras(extras: Bundle?) { this.extras = extras }
    override fun build(): ContentInfoCompat =
        ContentInfoCompat.Builder(e!!, n).setLinkUri(linkUri).setExtras(extras).build()
}
