/*
 * Stand-in (README: Stand-ins): androidx core's content-info builder and holder, and insets listener.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package viewcompat

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import contentinfo.PlatformContentInfo

interface ContentInfoBuilder {
    fun build(): ContentInfoHolder
    fun setLinkUri(linkUri: Uri?)
    fun setFlags(flags: Int)
    fun setExtras(extras: Bundle?)
}

class ContentInfoHolder(val info: PlatformContentInfo)

interface WindowInsetsListener {
    fun onApplyWindowInsets(view: View?, insets: WindowInsetsCompat): WindowInsetsCompat
}
