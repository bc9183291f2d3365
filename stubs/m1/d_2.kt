/*
 * Stand-in (README: Stand-ins): the content-info builder of API 31 and up.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package m1

import android.content.ClipData

class d_2(clip: ClipData, source: Int) : Q.d_2() {
    init {
        e = clip
        n = source
    }
}
