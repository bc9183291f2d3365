/*
 * Drives the upload foreground service through the "upload_service" channel and checks the
 * notification it posts. The notification is read from Robolectric's shadow of the
 * NotificationManager under the service's NOTIFICATION_ID. One test walks start, progress update
 * and stop in that order. The other checks the text shown when no file name is given.
 */
package com.zoho.healthgrid.medscribe

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UploadServiceTest {
    private val host = Host.launch()
    private val manager = host.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Re-reads the posted notification on every call, so each assertion sees the latest update; it
     * gives null once the notification is removed.
     */
    private fun shown() = shadowOf(manager).getNotification(UploadForegroundService.NOTIFICATION_ID)

    @Test
    fun startUpdateAndStopDriveTheForegroundNotification() {
        val start = host.call("upload_service", "startService", mapOf("fileName" to "visit-notes.pdf"))
        assertEquals("success", start.kind)
        assertNull(start.value)
        // Looks up the running service in host.services by its class name, to check that it went
        // into the foreground with the same notification id.
        val service = host.services.getValue(UploadForegroundService::class.java.name).get()
        assertEquals(UploadForegroundService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        assertEquals("visit-notes.pdf", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Until the first progress update, the bar is indeterminate.
        assertTrue(shown().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE))
        assertTrue(manager.getNotificationChannel(UploadForegroundService.CHANNEL_ID) != null)

        // A progress of 40 is shown against a maximum of 100, and the file name from startService
        // stays as the text.
        host.call("upload_service", "updateProgress", mapOf("progress" to 40))
        assertEquals(40, shown().extras.getInt(Notification.EXTRA_PROGRESS))
        assertEquals(100, shown().extras.getInt(Notification.EXTRA_PROGRESS_MAX))
        assertEquals("visit-notes.pdf", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        assertEquals("success", host.call("upload_service", "stopService").kind)
        // Stopping empties host.services and removes the notification.
        assertTrue(host.services.isEmpty())
        assertNull(shown())
    }

    @Test
    fun startWithoutFileNameShowsDocument() {
        host.call("upload_service", "startService")
        assertEquals("Document", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
