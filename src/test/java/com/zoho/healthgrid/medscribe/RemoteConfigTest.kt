/*
 * Exercises the remote config and remote logger calls of the app's method channel, each on a host
 * that startRegistered has launched and held until device registration finished. Calls whose reply
 * comes later go through Host.answer, which waits on the test thread until the reply has a kind,
 * while calls answered at once use host.call. The first test stops Host.backend midway to check
 * what an offline lookup can still return.
 */
package com.zoho.healthgrid.medscribe

import com.zoho.zennonix.remoteconfig.RemoteConfigModuleImpl
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The reply of a call answered later, from the main thread. */
fun Host.answer(channel: String, method: String, arguments: Any?): BinaryMessenger.Reply =
    call(channel, method, arguments).also { reply -> await("the reply to $method") { reply.kind != null } }

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    @Test
    fun valuesResolveFromTheBackendAndFromTheStoredCopyOffline() {
        val host = startRegistered()
        // Defaults passed in params come back replaced where the backend holds a value:
        // welcome_text loses its Hi, while max_notes comes back as 5.
        val values = host.answer("zennonix", "fetchRemoteConfigValues", mapOf("params" to hashMapOf("welcome_text" to "Hi", "max_notes" to "5")))
        assertEquals(mapOf("welcome_text" to "Welcome to Medscribe", "max_notes" to "5"), values.value)
        assertEquals("list", host.answer("zennonix", "fetchRemoteConfigValue", mapOf("key" to "NOTE_LAYOUT")).value)
        // An unknown key yields null rather than an error code.
        assertNull(host.answer("zennonix", "fetchRemoteConfigValue", mapOf("key" to "missing")).value)

        // With the backend stopped and the module's cached config set to null, only
        // fallbackWithOffline true still finds note_layout, in the copy kept from the online
        // fetches.
        Host.backend.stop()
        RemoteConfigModuleImpl.cacheConfig(null)
        assertEquals("list", host.answer("zennonix", "fetchRemoteConfigValue", mapOf("key" to "note_layout", "fallbackWithOffline" to true)).value)
        assertNull(host.answer("zennonix", "fetchRemoteConfigValue", mapOf("key" to "note_layout", "fallbackWithOffline" to false)).value)
    }
}

@RunWith(RobolectricTestRunner::class)
class RemoteConfigConditionTest {
    @Test
    fun aCustomConditionPicksItsValue() {
        val host = startRegistered()
        assertEquals("Welcome to Medscribe", host.answer("zennonix", "fetchRemoteConfigValue", mapOf("key" to "welcome_text")).value)
        // Setting the plan condition replies true at once, and the next fetch of welcome_text
        // returns the value tied to plan pro; a call missing its key or its value is refused with
        // INVALID_ARGUMENTS.
        assertEquals(true, host.call("zennonix", "setRemoteConfigCondition", mapOf("key" to "plan", "value" to "pro")).value)
        assertEquals("Welcome back, pro", host.answer("zennonix", "fetchRemoteConfigValue", mapOf("key" to "welcome_text")).value)
        assertEquals("INVALID_ARGUMENTS", host.call("zennonix", "setRemoteConfigCondition", mapOf("key" to "plan")).code)
        assertEquals("INVALID_ARGUMENTS", host.call("zennonix", "setRemoteConfigCondition", mapOf("value" to "pro")).code)
    }
}

@RunWith(RobolectricTestRunner::class)
class RemoteLoggerTest {
    @Test
    fun linesAreBufferedFlushedAndTheLoggerSwitchesOffAndOn() {
        val host = startRegistered()
        assertEquals(true, host.call("zennonix", "isRemoteLoggerEnabled").value)
        host.call("zennonix", "remoteLog", mapOf("message" to "opened", "tag" to "Notes", "level" to "warning"))
        // An unknown level such as loud is uploaded as DEBUG, and a line without a tag gets the
        // handler's default tag, as the asserts below show.
        host.call("zennonix", "remoteLog", mapOf("message" to "odd", "level" to "loud"))
        // A call without a message is refused and never uploaded, so the first flush brings
        // exactly 2 lines.
        assertEquals("INVALID_ARGUMENTS", host.call("zennonix", "remoteLog", mapOf("tag" to "x")).code)
        assertEquals(true, host.call("zennonix", "flushRemoteLogs").value)
        host.await("the log upload") { Host.backend.logs.size == 2 }
        assertEquals(listOf("WARNING", "DEBUG"), Host.backend.logs.map { it.getString("level") })
        assertEquals(listOf("Notes", "ZennonixHandler"), Host.backend.logs.map { it.getString("tag") })

        host.call("zennonix", "disableRemoteLogger")
        assertEquals(false, host.call("zennonix", "isRemoteLoggerEnabled").value)
        // Logged while the logger is disabled, hidden is dropped: the next flush adds only back,
        // for 3 lines in all.
        host.call("zennonix", "remoteLog", mapOf("message" to "hidden"))
        host.call("zennonix", "enableRemoteLogger")
        assertEquals(true, host.call("zennonix", "isRemoteLoggerEnabled").value)
        host.call("zennonix", "remoteLog", mapOf("message" to "back"))
        host.call("zennonix", "flushRemoteLogs")
        host.await("the second upload") { Host.backend.logs.size == 3 }
        assertEquals("back", Host.backend.logs.last().getString("message"))
    }
}
