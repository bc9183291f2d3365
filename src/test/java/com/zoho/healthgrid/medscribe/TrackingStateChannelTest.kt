/*
 * Checks the tracking-state methods of the "zennonix" channel through a launched Host. A set call
 * answers with the state it stored, and a later get reads that state back. A state name the
 * channel does not accept is stored and answered as "unknown". Arguments passed as a list instead
 * of a map get an error reply.
 */
package com.zoho.healthgrid.medscribe

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingStateChannelTest {
    private val host = Host.launch()

    @Test
    fun setTrackingStateStoresTheStateAndGetTrackingStateReadsIt() {
        assertEquals("usageOnlyWithoutPii", host.call("zennonix", "setTrackingState", mapOf("state" to "usageOnlyWithoutPii")).value)
        assertEquals("usageOnlyWithoutPii", host.call("zennonix", "getTrackingState").value)
    }

    @Test
    fun misspeltStateStoresUnknownAndBadArgumentsAnswerZennonixError() {
        assertEquals("unknown", host.call("zennonix", "setTrackingState", mapOf("state" to "usageOnly")).value)
        assertEquals("unknown", host.call("zennonix", "getTrackingState").value)
        // A list where a map with "state" is expected makes the call fail with code
        // ZENNONIX_ERROR.
        val reply = host.call("zennonix", "setTrackingState", listOf("noTracking"))
        assertEquals("error", reply.kind)
        assertEquals("ZENNONIX_ERROR", reply.code)
    }
}
