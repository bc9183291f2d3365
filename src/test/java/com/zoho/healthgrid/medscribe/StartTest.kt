/*
 * Launches the app and checks its start: the application class, its start time, SSO not yet
 * initialized, MainActivity resumed with obscured touches filtered on its content view, and two of
 * its method channels registered.
 */
package com.zoho.healthgrid.medscribe

import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appStartsAndMainActivityBindsItsChannels() {
        val before = System.currentTimeMillis()
        val host = Host.launch()
        assertTrue(RuntimeEnvironment.getApplication() is MedscribeApplication)
        // Robolectric creates the application before the test body runs, so its start time is at
        // most the clock read above.
        assertTrue(MedscribeApplication.startTimeMillis in 1..before)
        assertFalse(MedscribeApplication.ssoInitialized)
        assertEquals(Lifecycle.State.RESUMED, host.activity.lifecycle.currentState)
        assertTrue(host.activity.findViewById<android.view.View>(android.R.id.content).filterTouchesWhenObscured)
        assertTrue(host.messenger.methodHandlers.keys.containsAll(listOf(
            "com.zoho.healthgrid.medscribe/secure_clipboard", "com.zoho.healthgrid.medscribe/upload_service")))
    }
}
