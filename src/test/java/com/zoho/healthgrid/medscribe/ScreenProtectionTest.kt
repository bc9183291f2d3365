/*
 * Checks that the screenshot_protection channel turns FLAG_SECURE on and off for MainActivity's
 * window. While protection is on, losing window focus covers the window with one overlay view, and
 * getting focus back removes it. The tests read the window flags and count the decor view's
 * children directly rather than trusting the activity's own fields alone.
 */
package com.zoho.healthgrid.medscribe

import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenProtectionTest {
    private val host = Host.launch()
    private val activity = host.activity as MainActivity
    /**
     * Infix and binds tighter than !=, so this tests the masked FLAG_SECURE bit.
     */
    private fun secure() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
    private fun decorChildren() = (activity.window.decorView as android.view.ViewGroup).childCount

    @Test
    fun setEnabledSetsAndClearsFlagSecure() {
        val reply = host.call("screenshot_protection", "setEnabled", mapOf("enabled" to true))
        assertEquals("success", reply.kind)
        assertNull(reply.value)
        assertTrue(activity.screenProtectionEnabled)
        assertTrue(secure())

        host.focus(false)
        host.call("screenshot_protection", "setEnabled", mapOf("enabled" to false))
        assertFalse(secure())
        assertNull(activity.protectionOverlay)

        host.call("screenshot_protection", "setEnabled", mapOf("enabled" to true))
        // An empty argument map turns protection off, as if enabled were false.
        host.call("screenshot_protection", "setEnabled", emptyMap<String, Any>())
        assertFalse(activity.screenProtectionEnabled)
        assertFalse(secure())
    }

    @Test
    fun focusLossCoversTheWindowOnceAndFocusRemovesTheCover() {
        val plain = decorChildren()
        host.call("screenshot_protection", "setEnabled", mapOf("enabled" to true))
        host.focus(false)
        // A second focus loss must not add a second overlay: the child count grows by one only.
        host.focus(false)
        val overlay = activity.protectionOverlay!!
        assertEquals(plain + 1, decorChildren())
        assertEquals(R.drawable.splash_background, shadowOf(overlay.background).createdFromResId)
        assertTrue(secure())

        host.focus(true)
        // Regaining focus removes the cover but leaves FLAG_SECURE set.
        assertTrue(secure())
        assertNull(activity.protectionOverlay)
        assertNull(overlay.parent)
        assertEquals(plain, decorChildren())
    }

    @Test
    fun withProtectionOffFocusChangesTouchNothing() {
        host.focus(false)
        assertNull(activity.protectionOverlay)
        assertFalse(secure())
    }
}
