/*
 * Stand-in (README: Stand-ins): androidx core's ContentInfo.Builder calls (API 31) and the bottom-sheet dialog's edge-to-edge parts.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package ui

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import android.view.Window
import viewcompat.WindowInsetsState

object ContentInfoApi {
    @JvmStatic fun createBuilder(clip: ClipData, source: Int) = ContentInfo.Builder(clip, source)
    @JvmStatic fun setLinkUri(builder: ContentInfo.Builder, linkUri: Uri?) { builder.setLinkUri(linkUri) }
    @JvmStatic fun setFlags(builder: ContentInfo.Builder, flags: Int) { builder.setFlags(flags) }
    @JvmStatic fun setExtras(builder: ContentInfo.Builder, extras: Bundle?) { builder.setExtras(extras) }
}

class EdgeToEdgeCallback(val sheet: View?, val insets: WindowInsetsState) {
    var window: Window? = null
        private set

    fun setWindow(window: Window?) { this.window = window }
}

abstract class SheetDialog {
    var edgeToEdgeCallback: EdgeToEdgeCallback? = null
    abstract val behavior: Behavior
    abstract val sheet: View?
    abstract val window: Window?

    class Behavior {
        @JvmField val W = ArrayList<EdgeToEdgeCallback?>()
    }
}
