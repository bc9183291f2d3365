/*
 * Reads the most recent push-stats rows through a cancellable query and returns whatever
 * getNotifications produces.
 */
package app.pushsync

import androidx.room.RoomSQLiteQuery

import com.zoho.zennonix.core.ZennonixDB

import app.util.CoroutineUtils

/**
 * Fetches the latest 20 [NotificationRecord] rows, newest first.
 */
internal suspend fun queryRecentStats(database: ZennonixDB): List<NotificationRecord>? =
    database.getPnDao().run {
        // Ordering by rowId DESC with LIMIT 20 caps each read at twenty rows. Older rows are left
        // for later runs once newer ones are cleared from the table.
        val q = RoomSQLiteQuery.acquire("SELECT * FROM PNStats WHERE rowId > ? ORDER BY rowId DESC LIMIT 20", 1)
        q.bindLong(1, 0)
        getNotifications(q)
    }
