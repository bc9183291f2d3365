/*
 * Covers device registration and the user session calls of the app's channel. startRegistered is
 * the shared entry point for these and the remote config tests: it launches the host and polls the
 * stored device, calling the suspend getDevice through runBlocking, until its sync is no longer
 * pending. The tests then compare what Host.backend received with the rows and replies on the app
 * side, and they wait wherever a call takes effect later.
 */
package com.zoho.healthgrid.medscribe

import app.core.AppContextHolder
import app.db.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Launches the app (the backend stand-in runs) and waits for the device registration of its start. */
fun startRegistered(): Host {
    val host = Host.launch()
    // A device not yet stored gives null, and null == false is false, so the wait goes on until a
    // device exists and has synced.
    host.await("device registration") { runBlocking { AppContextHolder.getDeviceManager().getDevice() }?.isSyncPending == false }
    return host
}

@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationTest {
    @Test
    fun theDeviceIsStoredAndRegisteredWithTheBackend() {
        startRegistered()
        val device = runBlocking { AppContextHolder.getDeviceManager().getDevice() }!!
        // getValue throws if the backend never received this device id; the registration uses
        // lower-case keys, and appversionid is expected to be 3001.
        val registration = Host.backend.devices.getValue(device.deviceId)
        assertEquals(device.model, registration.getString("model"))
        assertEquals(device.osVersion, registration.getString("osversion"))
        assertEquals("3001", registration.getString("appversionid"))
        assertFalse(device.toJsonOrNull() == null)
    }
}

@RunWith(RobolectricTestRunner::class)
class UserSessionTest {
    /**
     * Reads a user's row straight from the database behind the session manager.
     */
    private fun row(userId: String) = runBlocking {
        (AppContextHolder.getSessionManager() as SessionManager).database.zennonixDB.getUserDao().getByKey(userId)
    }

    @Test
    fun setUserStoresRegistersAndSwitchesTheCurrentUser() {
        val host = startRegistered()
        val properties = mapOf("plan" to "pro", "visits" to 3)
        assertEquals(true, host.call("zennonix", "setUser", mapOf("userId" to "u1", "orgId" to "o1", "properties" to properties)).value)
        // setUser syncs the properties and the org in parallel: one of u1's registrations has the properties.
        fun registered() = Host.backend.receivedAt("/user/add").map { org.json.JSONObject(it.body) }
            .firstOrNull { it.getString("userid") == "u1" && it.getJSONObject("properties").has("data") }
        host.await("u1 registered with its properties") { registered() != null }
        assertEquals("pro", registered()!!.getJSONObject("properties").getJSONObject("data").getString("plan"))
        // An Int property is typed Number in the datatype map sent with it.
        assertEquals("Number", registered()!!.getJSONObject("properties").getJSONObject("datatype").getString("visits"))
        assertEquals("u1", host.call("zennonix", "getCurrentUser").value)

        host.call("zennonix", "setUser", mapOf("userId" to "u2"))
        // The switch to u2 completes later, hence the wait; afterwards u1's row is no longer
        // marked current.
        host.await("u2 current") { host.call("zennonix", "getCurrentUser").value == "u2" }
        assertFalse(row("u1")!!.isCurrent)
        // setUser without a userId is refused.
        assertEquals("INVALID_ARGUMENTS", host.call("zennonix", "setUser", mapOf("orgId" to "o1")).code)
    }

    @Test
    fun loginSyncsTheOrgAndClearUserClearsOrResets() {
        val host = startRegistered()
        host.call("zennonix", "trackUserLogin", mapOf("userId" to "u3", "orgId" to "o3"))
        host.await("u3 registered with o3") { Host.backend.users["u3"]?.getString("orgid") == "o3" }
        assertEquals("u3", host.call("zennonix", "getCurrentUser").value)

        host.call("zennonix", "clearUser", mapOf("userId" to "u3"))
        host.await("u3 cleared") { host.call("zennonix", "getCurrentUser").value == null }

        host.call("zennonix", "setUser", mapOf("userId" to "u4"))
        host.await("u4 current") { host.call("zennonix", "getCurrentUser").value == "u4" }
        // clearUser without a userId also clears the current user.
        host.call("zennonix", "clearUser", emptyMap<String, Any>())
        host.await("reset") { host.call("zennonix", "getCurrentUser").value == null }
        assertNull(host.call("zennonix", "getCurrentUser").value)
    }
}
