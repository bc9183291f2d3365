/*
 * Checks that the splash channel reports the application's recorded start time and leaves hide
 * unimplemented.
 */
package com.zoho.healthgrid.medscribe

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashChannelTest {
    @Test
    fun launchTimestampIsTheApplicationStartTime() {
        val host = Host.launch()
        assertEquals(MedscribeApplication.startTimeMillis, host.call("splash", "launchTimestampMs").value)
        assertEquals("notImplemented", host.call("splash", "hide").kind)
    }
}
