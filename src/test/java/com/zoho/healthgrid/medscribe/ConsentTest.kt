/*
 * Exercises the consent dialog, the data-use info page and the analytics settings screen, and
 * reads each outcome back through getTrackingState. Allow, Deny and the settings options each set
 * a named tracking state, while Later only closes the dialog.
 */
package com.zoho.healthgrid.medscribe

import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val host = Host.launch()
    /**
     * Joins the view lines so that a single contains checks the whole screen.
     */
    private fun shown() = host.views().joinToString("\n")

    @Test
    fun consentShowsOnceAndItsButtonsSetTheTrackingState() {
        host.call("zennonix", "showConsent", mapOf("showOnlyOnce" to true))
        assertTrue(shown().contains("Help us improve the app"))
        host.click("Allow")
        assertNull(host.dialog())
        assertEquals("usageCrashWithPii", host.call("zennonix", "getTrackingState").value)

        // Once consent has been answered, showOnlyOnce true shows nothing, while false shows the
        // dialog again.
        host.call("zennonix", "showConsent", mapOf("showOnlyOnce" to true))
        assertNull(host.dialog())
        host.call("zennonix", "showConsent", mapOf("showOnlyOnce" to false))
        host.click("Deny")
        assertEquals("noTracking", host.call("zennonix", "getTrackingState").value)
        host.call("zennonix", "showConsent", mapOf("showOnlyOnce" to false))
        // Later closes the dialog and keeps the state that Deny set.
        host.click("Later")
        assertNull(host.dialog())
        assertEquals("noTracking", host.call("zennonix", "getTrackingState").value)
    }

    @Test
    fun reviewShowsTheInfoPageAndItsButtonClosesIt() {
        host.call("zennonix", "showReview")
        assertTrue(shown().contains("\"How we use your data\""))
        assertTrue(shown().contains("infoPageMessage2"))
        host.click("infoPageBtn")
        assertNull(host.dialog())
    }

    @Test
    fun settingsScreenStoresThePickedOption() {
        host.call("zennonix", "openSettings")
        assertEquals("AnalyticsSettingsActivity", host.current.javaClass.simpleName)
        host.click("Crash reports only, anonymously")
        assertEquals("crashOnlyWithoutPii", host.call("zennonix", "getTrackingState").value)
        host.click("No tracking")
        assertEquals("noTracking", host.call("zennonix", "getTrackingState").value)
        // Checks the radio button on screen as well as the stored state.
        assertTrue(host.current.findViewById<RadioButton>(7).isChecked)
    }
}
