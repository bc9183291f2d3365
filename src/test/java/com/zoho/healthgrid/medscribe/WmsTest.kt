/*
 * Exercises the "wms" channel against the server Host.wms, with every payload on the "wms_events"
 * stream collected in order into events. Tests index into that list, so the order of
 * connection_state frames and server messages matters. A connect needs signIn first, because its
 * OAuth token comes from the signed-in user. The tests also cover a superseded connect, a timeout,
 * and reconnecting after a drop only while the app is in the foreground.
 */
package com.zoho.healthgrid.medscribe

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WmsTest {
    private val host = Host.launch()
    private val events = ArrayList<Any?>()
    private val server = Host.wms

    private fun wms(method: String, arguments: Any? = null) = host.call("wms", method, arguments)

    /**
     * The reply to connect arrives later, so this waits until it has a kind before returning it.
     */
    private fun connect(zuid: String) = wms("connect", mapOf("zuid" to zuid)).also { reply -> host.await("connect") { reply.kind != null } }

    /**
     * Builds the event a connection change sends: a map whose "data" is the JSON text of a
     * connection_state frame.
     */
    private fun state(connected: Boolean, zuid: String) =
        mapOf("data" to JSONObject().put("type", "connection_state").put("connected", connected).put("zuid", zuid).toString())

    private fun signIn(): String {
        host.call("zoho_sso", "initialize", mapOf("serverUrl" to "https://accounts.localhost", "clientId" to "1000.MEDSCRIBE",
            "redirectUrl" to "medscribe://oauth", "scope" to "profile.READ"))
        host.call("zoho_sso", "loginScreen")
        host.listen("wms_events") { events += it }
        return JSONObject(host.call("zoho_sso", "getUser").value as String).getString("zuid")
    }

    @Test
    fun connectAnswersOnTheServersConnectFrameAndMessagesReachFlutter() {
        val zuid = signIn()
        assertEquals(true, connect(zuid).value)
        assertEquals(listOf(state(true, zuid)), events)
        assertEquals(true, wms("isConnected").value)

        server.push("""{"type": "note_ready", "noteId": "n1"}""")
        host.await("message") { events.size == 2 }
        assertEquals(mapOf("noteId" to "n1", "type" to "note_ready"), Host.decode((events[1] as Map<*, *>)["data"] as String))
    }

    @Test
    fun aConnectIsSupersededFailsWithoutTokenAndTimesOutWithoutServer() {
        host.listen("wms_events") { events += it }
        // No user is signed in yet, so the token fetch fails with no_user.
        assertEquals("OAuth token fetch failed: no_user", connect("1001").message)
        signIn()
        // With the server closed, the second connect supersedes the first, and it fails only after
        // 61 000 ms of clock time pass.
        server.close()
        val first = wms("connect", mapOf("zuid" to "1001"))
        val second = wms("connect", mapOf("zuid" to "1001"))
        assertEquals("CONNECT_SUPERSEDED", first.code)
        host.pass(61_000)
        assertEquals("CONNECT_FAILED" to "Connection timeout", second.code to second.message)
        assertEquals(false, wms("isConnected").value)
    }

    @Test
    fun dropsReconnectInTheForegroundOnly() {
        val zuid = signIn()
        connect(zuid)
        assertEquals(null, wms("setAppBackground", mapOf("inBackground" to true)).value)
        // In the background a drop still sends the disconnected event, but 1500 ms later the
        // server has seen no new connect.
        server.drop()
        host.await("drop") { events.size == 2 }
        host.pass(1500)
        assertEquals(listOf(zuid), server.connects)

        wms("setAppBackground", mapOf("inBackground" to false))
        connect(zuid)
        // In the foreground the drop sends the disconnected state as events[3] and then
        // reconnects, which is the third connect.
        server.drop()
        host.await("reconnect") { server.connects.size == 3 }
        assertEquals(state(false, zuid), events[3])
        host.await("connected again") { events.getOrNull(4) == state(true, zuid) }
        assertEquals(true, wms("forceReconnect").value)
        host.await("forced reconnect") { server.connects.size == 4 }
        assertEquals(true, wms("isConnected").value)
        assertEquals(listOf(true, true, true), listOf(wms("hold").value, wms("resume").value, wms("updateNetworkStatus").value))
        // After resume, the server receives a write containing a comma.
        host.await("resume write") { "," in server.received }

        assertEquals(true, wms("disconnect", mapOf("zuid" to zuid)).value)
        // Disconnect ends with a connection_state of false and an empty zuid.
        assertEquals(state(false, ""), events.last())
        assertEquals(false, wms("isConnected").value)
    }
}
