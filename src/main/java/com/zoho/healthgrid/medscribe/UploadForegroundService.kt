/*
 * Runs a foreground service whose single notification reports document upload progress, driven
 * entirely by intents. A start with no known action sets the file name and enters the foreground.
 * ACTION_UPLOAD_UPDATE re-posts the same notification id with a new percentage. ACTION_UPLOAD_STOP
 * leaves the foreground and stops the service. The channel is created in onCreate, before any
 * start command posts to it.
 */
package com.zoho.healthgrid.medscribe

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

/**
 * Foreground service that shows a progress notification while a document uploads.
 */
class UploadForegroundService : Service() {

    lateinit var notificationManager: NotificationManager
    /**
     * Empty until a start command sets it. Progress updates reuse it, so they keep the name given
     * at start.
     */
    @JvmField var currentFileName: String = ""

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist from API 26 (O); older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Document upload", NotificationManager.IMPORTANCE_LOW)
            channel.description = "Progress of document uploads"
            channel.setShowBadge(false)
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // Updates call notify, not startForeground, so the foreground state from the initial
            // start stays as it is.
            ACTION_UPLOAD_UPDATE -> {
                // Progress tick: update the notification only
                val progress = intent.getIntExtra(EXTRA_PROGRESS, 0)
                notificationManager.notify(
                    NOTIFICATION_ID,
                    buildProgressNotification(progress, currentFileName),
                )
                // With START_NOT_STICKY, the system does not recreate the service after killing
                // it.
                return START_NOT_STICKY
            }
            ACTION_UPLOAD_STOP -> {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
                return START_NOT_STICKY
            }
        }

        // Initial start
        currentFileName = intent?.getStringExtra(EXTRA_FILE_NAME) ?: currentFileName.ifEmpty { "Document" }
        // The file name falls back first to the previous name, then to "Document" if none was ever
        // set. The notification starts at progress 0, which shows an indeterminate bar.
        startForeground(
            NOTIFICATION_ID,
            buildProgressNotification(0, currentFileName),
        )
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    /**
     * Builds a 0–100 bar. A progress of 40 shows 40 of 100, while 0 switches the bar to
     * indeterminate because the real amount is not known yet.
     */
    fun buildProgressNotification(progress: Int, fileName: String): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Uploading document")
            .setContentText(fileName)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setProgress(100, progress, progress == 0)
            // The ongoing flag keeps the user from swiping the notification away during the
            // upload.
            .setOngoing(true)
            .setSilent(true)
            .build()
    }

    companion object {
        const val CHANNEL_ID = "medscribe_upload_channel"
        /**
         * Both startForeground and notify use this id, so each update replaces the same
         * notification instead of adding one.
         */
        const val NOTIFICATION_ID = 1001

        const val ACTION_UPLOAD_UPDATE = "ACTION_UPLOAD_UPDATE"
        const val ACTION_UPLOAD_STOP   = "ACTION_UPLOAD_STOP"

        const val EXTRA_FILE_NAME = "extra_file_name"
        const val EXTRA_PROGRESS  = "extra_progress"
    }
}
