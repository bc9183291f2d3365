/*
 * Plays the sign-in channel's calls against a launched host: readiness before and after
 * initialize, sign-in with tokens and user data, handling several accounts, and the account
 * chooser, device checks and notifications. Every test after the first calls initialize with
 * config first, since the first test shows getAccessToken and loginScreen refused with
 * SSO_NOT_READY before it. Users come back as JSON strings parsed with org.json, and signedIn
 * lists the signed-in accounts in order.
 */
package com.zoho.healthgrid.medscribe

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.provider.Settings
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SsoTest {
    private val host = Host.launch()
    /**
     * The scope string holds spaces and an empty entry, and initialize still accepts it.
     */
    private val config = mapOf("serverUrl" to "https://accounts.localhost", "clientId" to "1000.MEDSCRIBE",
        "redirectUrl" to "medscribe://oauth", "scope" to " profile.READ, ,notes.ALL")

    private fun sso(method: String, arguments: Any? = null) = host.call("zoho_sso", method, arguments)
    private fun signedIn() = JSONArray(sso("getSignedInUsers").value as String)
    /**
     * Asserts that loginScreen replies with success true.
     */
    private fun signIn() = assertEquals(true, (sso("loginScreen").value as Map<*, *>)["success"])

    @Test
    fun initializeMakesTheChannelReady() {
        assertEquals("SSO_NOT_READY", sso("getAccessToken").code)
        // A missing serverUrl or a clientId left as its placeholder text fails with INIT_ERROR and
        // leaves the channel not ready.
        assertEquals("INIT_ERROR", sso("initialize", config - "serverUrl").code)
        assertEquals("INIT_ERROR", sso("initialize", config + ("clientId" to "Your app client id")).code)
        assertEquals("SSO_NOT_READY", sso("loginScreen").code)
        assertEquals(true, sso("initialize", config).value)
        assertEquals(mapOf("isInitialized" to true, "error" to null), sso("getSSOStatus").value)
    }

    @Test
    fun aSignedInUserHasATokenAPhotoAndScopes() {
        sso("initialize", config)
        assertEquals(false, sso("isUserSignedIn").value)
        assertEquals(mapOf("success" to true, "path" to "direct_success", "cancelled" to false), sso("loginScreen").value)
        val user = JSONObject(sso("getUser").value as String)
        assertEquals(true, sso("isUserSignedIn", mapOf("zuid" to user.getString("zuid"))).value)
        assertEquals("User ${user.getString("zuid")}", user.getString("displayName"))
        assertTrue(user.getString("photoBase64").isNotEmpty())
        assertEquals(user.toString(), signedIn().getJSONObject(0).toString())

        val token = sso("getAccessToken").value as String
        assertEquals(true, sso("isValidToken").value)
        assertEquals(true, sso("invalidateTokenCache").value)
        // After the cache is invalidated, the next getAccessToken returns a different token.
        assertNotEquals(token, sso("getAccessToken").value)
        assertEquals(true, sso("reAuthenticate").value)
        assertEquals(true, sso("enhanceScopes").value)
        // Initializing again adds audio.CREATE to the scope before enhanceScopes is called
        // directly below.
        sso("initialize", config + ("scope" to "profile.READ,notes.ALL,audio.CREATE"))
        // The enhanced token comes from the IO thread; Flutter takes the reply on the main thread only.
        val replies = ArrayList<Pair<Any?, Boolean>>()
        // The handler is called directly with a Result that records each reply and whether it came
        // on the main looper; exactly one success true, on the main thread, must arrive.
        host.messenger.methodHandlers.getValue(Host.full("zoho_sso")).onMethodCall(MethodCall("enhanceScopes", null), object : MethodChannel.Result {
            override fun success(result: Any?) { replies += result to (Looper.myLooper() == Looper.getMainLooper()) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = Unit
            override fun notImplemented() = Unit
        })
        host.await("the reply to enhanceScopes") { replies.isNotEmpty() }
        assertEquals(listOf(true to true), replies)
        assertEquals("https://notes.localhost/a", sso("transformURL", mapOf("url" to "https://notes.localhost/a")).value)
    }

    @Test
    fun accountsAreAddedSwitchedRemovedAndLoggedOut() {
        sso("initialize", config)
        signIn()
        val first = JSONObject(sso("getUser").value as String).getString("zuid")
        assertEquals(true, sso("addNewAccount").value)
        // addNewAccount appends the second account at index 1 of the signed-in list.
        val second = signedIn().getJSONObject(1).getString("zuid")
        assertEquals(true, sso("switchUser", mapOf("zuid" to first)).value)
        assertEquals(first, JSONObject(sso("getUser").value as String).getString("zuid"))
        assertEquals(true, sso("removeUser", mapOf("zuid" to second)).value)
        // Removing the same account twice fails the second time with USER_NOT_FOUND, and
        // closeAccount does the same below.
        assertEquals("USER_NOT_FOUND", sso("removeUser", mapOf("zuid" to second)).code)
        assertEquals(true, sso("logout").value)
        assertEquals(0, signedIn().length())

        signIn()
        assertEquals(true, sso("closeAccount").value)
        assertEquals("USER_NOT_FOUND", sso("closeAccount").code)
        signIn()
        // With a valid token nothing happens and false comes back; once the token cache is cleared
        // the check logs the user out and replies true.
        assertEquals(false, sso("checkAndLogoutOnInvalidToken").value)
        sso("invalidateTokenCache")
        assertEquals(true, sso("checkAndLogoutOnInvalidToken").value)
        assertEquals(false, sso("isUserSignedIn").value)
    }

    @Test
    fun chooserAccountLockDeviceChecksAndNotifications() {
        sso("initialize", config)
        signIn()
        val chosen = sso("presentAccountChooser")
        // The chooser replies only after the user acts, so kind is still null here until the
        // account's email is clicked.
        assertNull(chosen.kind)
        host.click(JSONObject(sso("getUser").value as String).getString("email"))
        assertEquals(true, chosen.value)
        val cancelled = sso("presentAccountChooser")
        // Cancelling the dialog makes the reply false once the host has settled.
        host.dialog()!!.cancel()
        host.settle()
        assertEquals(false, cancelled.value)

        assertEquals("allow", sso("showBiometricAuth").value)
        Settings.Global.putInt(host.activity.contentResolver, Settings.Global.ADB_ENABLED, 1)
        // Turning ADB on in the global settings is enough to report isDebugging true.
        assertEquals(mapOf("isRooted" to false, "isEmulator" to false, "isDebugging" to true), sso("checkDeviceSecurity").value)

        val manager = host.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A notification posted under id 7 must be gone after clearAllNotifications.
        manager.notify(7, Notification.Builder(host.activity, "visits").setSmallIcon(android.R.drawable.ic_dialog_info).build())
        assertEquals(true, sso("clearAllNotifications").value)
        assertEquals(0, manager.activeNotifications.size)
    }
}
