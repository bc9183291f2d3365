/*
 * Checks how errors become reports: a Dart exception passed to trackException, an uncaught
 * exception caught by the default handler and sent in the next session, a crash offered by the
 * crash prompt, and an ANR read from the exit records of the previous run. The tests wait on what
 * Host.backend collects, and rows() confirms that a stored row goes once it has been sent.
 */
package com.zoho.healthgrid.medscribe

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import app.core.AppContextHolder
import core.ModuleBase
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager

/** The rows of a table of the SDK's database. */
fun rows(table: String) = AppContextHolder.appDatabase.zennonixDB.openHelper.readableDatabase
    .query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); it.getInt(0) }

/** The first report of each upload the backend stand-in kept. */
fun reports(uploads: List<JSONObject>) = uploads.map { it.getJSONArray("exceptiondetails").getJSONObject(0) }

@RunWith(RobolectricTestRunner::class)
class NonFatalTest {
    @Test
    fun aFlutterExceptionIsStoredWithItsFrameAndPropertiesAndSent() {
        val host = startRegistered()
        Host.online()
        val arguments = mapOf("exception" to "StateError: bad state", "stackTrace" to "#0 main (file.dart:3)", "properties" to mapOf("screen" to "notes"))
        assertEquals(true, host.call("zennonix", "trackException", arguments).value)
        host.await("the non-fatal upload") { Host.backend.nonFatals.isNotEmpty() }
        val report = reports(Host.backend.nonFatals).single()
        // The exception text becomes the message of a java.lang.Exception, and each Dart frame is
        // written as a JVM frame of class Flutter, so #0 main (file.dart:3) becomes at Flutter.#0
        // main (file.dart:3)(dart:0).
        assertEquals("java.lang.Exception: StateError: bad state", report.getString("issuename"))
        assertTrue(report.getString("message").contains("at Flutter.#0 main (file.dart:3)(dart:0)"))
        assertEquals("notes", report.getJSONObject("customproperties").getString("screen"))
        host.await("the sent row deleted") { rows("NonFatalStats") == 0 }
        // Without the exception key the call is refused with INVALID_ARGUMENTS.
        assertEquals("INVALID_ARGUMENTS", host.call("zennonix", "trackException", mapOf("stackTrace" to "#0")).code)
    }
}

/** A thread of the app dies of an uncaught exception. */
fun crashAThread(message: String) = Thread { throw IllegalStateException(message) }.apply { start(); join() }

@RunWith(RobolectricTestRunner::class)
class CrashTest {
    @Test
    fun anUncaughtExceptionIsStoredHandedOnAndSentAtTheNextStart() {
        val host = startRegistered()
        Host.online()
        val collector = AppContextHolder.statsCollector
        // Starting the SDK makes the stats collector the process's default uncaught-exception
        // handler.
        assertSame(collector, Thread.getDefaultUncaughtExceptionHandler())
        val handedOn = AtomicReference<Throwable>()
        // Calling install() after the default handler is replaced puts the collector in front of
        // the new handler, so the crash is both stored and passed on.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.set(e) }
        collector.install()
        // join makes sure the crash has been fully handled before the asserts run.
        crashAThread("boom")
        assertEquals("boom", handedOn.get()?.message)
        assertEquals(1, rows("CrashStats"))
        // At this point the crash is only stored; it goes out once the session has ended (session
        // start time zero) and the app comes back.
        assertTrue(Host.backend.crashes.isEmpty())

        host.background()
        host.await("the session ended") { ModuleBase.sessionStartTime == 0L }
        restart("1", "0", 1)
        host.foreground()
        host.await("the crash upload") { Host.backend.crashes.isNotEmpty() }
        assertEquals("java.lang.IllegalStateException: boom", reports(Host.backend.crashes).single().getString("issuename"))
        host.await("the sent row deleted") { rows("CrashStats") == 0 }
    }
}

@RunWith(RobolectricTestRunner::class)
class CrashPromptTest {
    @Test
    fun thePromptOffersAnUntrackedCrashToSendOrStopsAsking() {
        val host = startRegistered()
        Host.online()
        // The crash below happens under tracking state 2, and it is the one the prompt then
        // offers.
        AppContextHolder.getDeviceTrackingState().updateState(2)
        crashAThread("untracked")
        host.call("zennonix", "showCrashPrompt")
        assertTrue(host.views().any { it.contains("\"Medscribe closed unexpectedly\"") })
        // Not now keeps the crash pending, so the next call shows the prompt again.
        host.click("Not now")
        host.call("zennonix", "showCrashPrompt")
        host.click("Send")
        host.await("the crash upload") { Host.backend.crashes.isNotEmpty() }
        assertEquals("java.lang.IllegalStateException: untracked", reports(Host.backend.crashes).single().getString("issuename"))
        // Once the crash is sent, none is pending and the prompt does not open.
        host.call("zennonix", "showCrashPrompt")
        assertNull(host.dialog())

        crashAThread("again")
        host.call("zennonix", "showCrashPrompt")
        // Don't ask again stops the prompt even though a new crash is pending.
        host.click("Don't ask again")
        host.call("zennonix", "showCrashPrompt")
        assertNull(host.dialog())
    }
}

@RunWith(RobolectricTestRunner::class)
class AnrTest {
    @Test
    fun theAnrOfThePreviousRunIsReportedAtStart() {
        val host = startRegistered()
        Host.online()
        val app = RuntimeEnvironment.getApplication()
        val trace = "\"main\" prio=5 tid=1 Blocked\n  at a.B.c(B.java:1)\n----- end 1 -----\n"
        // The shadow ActivityManager holds an ANR exit record for this process, with a trace
        // stream, which the restarted SDK reads.
        shadowOf(app.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder().setReason(ApplicationExitInfo.REASON_ANR)
                .setTimestamp(1_700_000_000_000).setDescription("Input dispatching timed out").setProcessName(app.packageName)
                .setTraceInputStream(ByteArrayInputStream(trace.toByteArray())).build()
        )
        restart("1", "0", 1)
        // Waits for a report whose message begins with the trace's thread header; reports with an
        // empty message may also arrive, so the next line picks the first one that has a message.
        host.await("the ANR upload") { reports(Host.backend.anrs).any { it.getString("message").startsWith("\"main\"") } }
        val report = reports(Host.backend.anrs).first { it.getString("message").isNotEmpty() }
        // The exit description becomes the issue name.
        assertEquals("Input dispatching timed out", report.getString("issuename"))
        assertEquals("native", report.getString("errortype"))
    }
}
