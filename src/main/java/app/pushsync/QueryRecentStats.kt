/*
 * Reads the most recent push-stats rows through a cancellable query and returns whatever
 * getNotifications produces.
 */
package app.pushsync

import android.os.CancellationSignal

import androidx.room.y_2

import com.zoho.zennonix.core.ZennonixDB

import app.util.CoroutineUtils

/**
 * Fetches the latest 20 [PushStatsEntry] rows, newest first.
 */
internal suspend fun queryRecentStats(database: ZennonixDB): List<PushStatsEntry>? =
    database.j().run {
        // Ordering by rowId DESC with LIMIT 20 caps each read at twenty rows. Older rows are left
        // for later runs once newer ones are cleared from the table.
        val q = y_2.m(1, "SELECT * FROM PNStats WHERE rowId > ? ORDER BY rowId DESC LIMIT 20")
        q.w(1, 0)
        val cancellationSignal = CancellationSignal()
        CoroutineUtils.queryWithSignal(db, cancellationSignal = cancellationSignal) { getNotifications(q) }
    }
