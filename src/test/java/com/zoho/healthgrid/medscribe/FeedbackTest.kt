/*
 * Walks through the feedback screens. The form sends either as the signed-in user or as a guest
 * through a WorkManager job, the logs and diagnostics buttons list DiagnosticInfo, and an
 * attachment can be marked up in the annotation screen. openForm waits until u1 is the current
 * user before it opens the form, so the account spinner starts on u1.
 */
package com.zoho.healthgrid.medscribe

import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.Spinner
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.core.AppContextHolder
import com.zoho.zennonix.feedback.ui.IZAFeedbackActivity
import com.zoho.zennonix.feedback.ui.IZAFeedbackDiagnosticsActivity
import com.zoho.zennonix.feedback.ui.IZAImageAnnotationActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Launches, signs u1 in and opens the feedback form. */
private fun openForm(): Host {
    val host = startRegistered()
    // The login syncs the org alone (setUser's parallel properties sync may store the org blank).
    host.call("zennonix", "trackUserLogin", mapOf("userId" to "u1", "orgId" to "o1"))
    host.await("u1 current") { host.call("zennonix", "getCurrentUser").value == "u1" }
    host.call("zennonix", "openFeedback")
    return host
}

/** The texts shown by the views with these id names, in screen order. */
private fun texts(host: Host, vararg ids: String) =
    host.views().filter { line -> ids.any { " #$it \"" in line } }.map { it.substringAfter('"').removeSuffix("\"") }

@RunWith(RobolectricTestRunner::class)
class FeedbackSendTest {
    @Test
    fun feedbackIsStoredQueuedAndSentAsTheUserOrAsAGuest() {
        val host = openForm()
        val form = host.current as IZAFeedbackActivity
        assertEquals("u1", (host.view("account_spinner") as Spinner).selectedItem)
        host.type("feedback_message", "The export button does nothing")
        host.click("send_feedback")
        // Sending stores the feedback and finishes the form, and the toast confirms it.
        host.await("the form closed") { form.isFinishing }
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())
        val dao = AppContextHolder.appDatabase.zennonixDB.getFeedbackDao()
        // userMail holds the user id u1, which is later uploaded as usermail.
        assertEquals("u1", runBlocking { dao.get(1) }!!.userMail)
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("com.zoho.zennonix.feedback.SendFeedbackWorker").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue(work.constraints.requiresBatteryNotLow())
        // The job waits for a battery that is not low and starts 30 minutes later, which is
        // 1,800,000 ms.
        assertEquals(30 * 60_000L, work.initialDelayMillis)

        // A guest: no user id goes with it, the guest's name does.
        host.call("zennonix", "openFeedback")
        (host.view("account_spinner") as Spinner).setSelection(0)
        // Item 0 of the account spinner, picked just above, is the guest account.
        host.type("feedback_message", "Please add a dark theme")
        host.click("send_feedback")

        // Passing 1,900,000 ms goes beyond the 1,800,000 ms delay, so the queued work runs and
        // both feedbacks arrive.
        host.pass(1_900_000)
        host.await("both received") { Host.backend.feedbacks.size == 2 }
        // Each upload is keyed by its feedback text under feedinfo report, so the checks do not
        // depend on upload order.
        val sent = Host.backend.feedbacks.associateBy { it.getJSONObject("feedinfo").getString("report") }
        val user = sent.getValue("The export button does nothing")
        assertEquals("u1", user.getString("usermail"))
        // accountname carries the org that was given at login.
        assertEquals("o1", user.getString("accountname"))
        assertEquals("MainActivity", user.getJSONObject("feedinfo").getString("screenname"))
        assertEquals(80, user.getJSONObject("feedinfo").getInt("battery"))
        assertEquals(runBlocking { AppContextHolder.getDeviceManager().getDevice() }!!.deviceId, user.getString("deviceid"))
        val guest = sent.getValue("Please add a dark theme")
        // A guest sends no usermail key at all, only guestmail.
        assertFalse(guest.has("usermail"))
        assertEquals("Guest", guest.getString("guestmail"))
        // After a successful upload both rows are deleted, so get returns null for each.
        host.await("the sent rows removed") { runBlocking { dao.get(1) == null && dao.get(2) == null } }
    }
}

@RunWith(RobolectricTestRunner::class)
class FeedbackDiagnosticsTest {
    @Test
    fun theLogsAndDiagnosticsButtonsOpenTheirLists() {
        // The diagnostic data is filled in before the form opens, and the lists show it as given.
        app.feedback.shake.DiagnosticInfo.pendingInfoList += "sync started"
        app.feedback.shake.DiagnosticInfo.diagnosticInfoMap["Device"] = arrayListOf("robolectric")
        val host = openForm()
        host.click("logs_button")
        assertTrue(host.current is IZAFeedbackDiagnosticsActivity)
        // The logs list shows its title followed by each pending entry.
        assertEquals(listOf("Logs", "sync started"), texts(host, "toolbar_title", "itemText"))
        host.back()
        host.click("diagnostics_button")
        // The diagnostics list shows each key followed by its values.
        assertEquals(listOf("Diagnostic info", "Device", "robolectric"), texts(host, "toolbar_title", "itemText"))
    }
}

/**
 * Native graphics mode makes Robolectric draw real pixels, which the test needs to find the red
 * mark in the saved image.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackAnnotationTest {
    @Test
    fun anAttachmentMarkedWithARectangleReplacesItAndBackKeepsIt() {
        val host = openForm()
        val form = host.current as IZAFeedbackActivity
        host.click("attach_button")
        // The attach button adds exactly one attachment.
        val picked = form.viewModel.attachments.single()
        host.pass(100)
        host.click("attachment_name")
        assertTrue(host.current is IZAImageAnnotationActivity)
        // Dragging from (40, 60) to (200, 160) draws the rectangle; crop_item then saves it and
        // returns to the form.
        host.drag("scribblingView", 40f, 60f, 200f, 160f)
        host.click("crop_item")
        host.await("back on the form") { host.current === form }
        val marked = form.viewModel.attachments.single()
        // The marked image is a new file, while originalUri still points at the picked one.
        assertNotEquals(picked.filePath, marked.filePath)
        assertEquals(picked.originalUri, marked.originalUri)
        val bytes = File(marked.filePath.path!!).readBytes()
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertTrue((0 until image.width).any { x -> (0 until image.height).any { y -> image.getPixel(x, y) == Color.RED } })

        host.pass(100)
        host.click("attachment_name")
        // Leaving the annotation screen with back keeps the marked file as the attachment.
        host.back()
        assertTrue(host.current === form)
        assertEquals(marked.filePath, form.viewModel.attachments.single().filePath)
    }
}
