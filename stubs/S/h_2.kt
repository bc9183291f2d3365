/*
 * Stand-in (README: Stand-ins): an androidx input-content info.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package S

import android.content.ClipDescription
import android.net.Uri

interface h_2 {
    val description: ClipDescription
    fun a(): Uri
    fun c()
    fun d(): Uri?
    fun f(): Any?
}
