/*
 * Drives the secure_clipboard channel through Host and then checks the platform clipboard:
 * copySensitive replies true and marks the clip sensitive, and a call with no text still copies,
 * as an empty string.
 */
package com.zoho.healthgrid.medscribe

import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClipboardHandlerTest {
    private val host = Host.launch()
    private val clipboard = host.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    @Test
    fun copySensitivePutsTheTextOnTheClipboardFlaggedSensitive() {
        val reply = host.call("secure_clipboard", "copySensitive", mapOf("text" to "BP 120/80"))
        assertEquals("success", reply.kind)
        assertEquals(true, reply.value)
        val clip = clipboard.primaryClip!!
        assertEquals("BP 120/80", clip.getItemAt(0).text.toString())
        // EXTRA_IS_SENSITIVE is the platform's clip-description flag for content that clipboard
        // previews should hide.
        assertTrue(clip.description.extras.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE))
    }

    @Test
    fun missingTextCopiesEmptyTextAndOtherMethodsAreNotImplemented() {
        assertEquals(true, host.call("secure_clipboard", "copySensitive", emptyMap<String, Any>()).value)
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // A method the handler does not know replies notImplemented rather than an error.
        assertEquals("notImplemented", host.call("secure_clipboard", "paste").kind)
    }
}
