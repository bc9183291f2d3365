/*
 * Checks that events, screens and user login and logout recorded over the SDK channel are uploaded
 * as engagement payloads once the app goes to the background. Each test logs through Host.call,
 * calls background, waits until uploaded finds the expected items, and then checks their fields.
 */
package com.zoho.healthgrid.medscribe

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The items of [key] in the engagement payloads the backend stand-in received. */
fun uploaded(key: String): List<JSONObject> = Host.backend.engagements.flatMap { payload ->
    payload.optJSONArray(key)?.let { array -> (0 until array.length()).map(array::getJSONObject) } ?: emptyList()
}

@RunWith(RobolectricTestRunner::class)
class EventTrackingTest {
    @Test
    fun loggedEventsReachTheBackendWhenTheAppGoesToTheBackground() {
        val host = startRegistered()
        val reply = host.call("zennonix", "logEvent", mapOf("eventName" to "opened_note", "groupName" to "notes", "properties" to mapOf("words" to 120)))
        assertEquals(true, reply.value)
        // Neither ap_opened nor opened note reaches the backend, since only one event is uploaded
        // below.
        host.call("zennonix", "logEvent", mapOf("eventName" to "ap_opened", "groupName" to "notes"))
        host.call("zennonix", "logEvent", mapOf("eventName" to "opened note", "groupName" to "notes"))
        // Without groupName the call is refused.
        assertEquals("INVALID_ARGUMENTS", host.call("zennonix", "logEvent", mapOf("eventName" to "opened_note")).code)

        host.background()
        host.await("the event upload") { uploaded("events").isNotEmpty() }
        val event = uploaded("events").single()
        assertEquals("opened_note", event.getString("event"))
        assertEquals("notes", event.getString("group"))
        // Custom properties arrive nested under data.
        assertEquals(120, event.getJSONObject("properties").getJSONObject("data").getInt("words"))
        assertTrue(event.getLong("sessionstarttime") > 0)
        // The event list and the device meta come in the same single payload.
        assertTrue(Host.backend.engagements.single().getJSONObject("meta").has("devicetypeid"))
    }
}

@RunWith(RobolectricTestRunner::class)
class ScreenTrackingTest {
    @Test
    fun aScreenEndedByItsTokenIsSentWithItsDuration() {
        val host = startRegistered()
        // trackScreenEnter replies with the start time that the upload later carries as starttime.
        val start = host.call("zennonix", "trackScreenEnter", mapOf("screenName" to "Home", "token" to "t1")).value as Long
        host.pass(50)
        // An unknown token ends nothing and replies null.
        assertNull(host.call("zennonix", "trackScreenExit", mapOf("token" to "unknown")).value)
        host.call("zennonix", "trackScreenExit", mapOf("token" to "t1"))
        val other = host.call("zennonix", "trackScreenEnter", mapOf("screenName" to "Notes", "token" to "t2")).value as Long
        // A screen can also be ended with the tracker id that trackScreenEnter returned, along
        // with its token.
        host.call("zennonix", "trackScreenExit", mapOf("token" to "t2", "trackerId" to other))

        host.background()
        host.await("the screen upload") { uploaded("screens").size == 2 }
        val home = uploaded("screens").first { it.getString("screenname") == "Home" }
        assertEquals(start, home.getLong("starttime"))
        // Home stayed open for at least the 50 ms passed, so its duration is 50 or more.
        assertTrue(home.getLong("duration") >= 50)
    }
}

@RunWith(RobolectricTestRunner::class)
class UserEventTest {
    @Test
    fun loginAndLogoutAreRecordedAsUserLifecycleEvents() {
        val host = startRegistered()
        host.call("zennonix", "trackUserLogin", mapOf("userId" to "u1", "orgId" to "o1"))
        host.call("zennonix", "clearUser", mapOf("userId" to "u1"))
        host.background()
        host.await("the event upload") { uploaded("events").size == 2 }
        // The two calls give exactly these two events, compared as a set so that their order does
        // not matter.
        assertEquals(setOf("AP_USER_LOGIN", "AP_USER_LOGOUT"), uploaded("events").map { it.getString("event") }.toSet())
        assertTrue(uploaded("events").all { it.getString("group") == "AP_USER_LIFE_CYCLE" })
    }
}
