/*
 * Runs one push-stats sync cycle under statusMutex. It prunes aged rows, reads the recent ones,
 * groups them by device row and anonymity, and hands each group's JSON and row ids to syncPushStats.
 * The number of groups sent per run is capped.
 */
package app.pushsync

import androidx.lifecycle.f0_2

import core.ModuleBase
import app.core.withDatabase

import org.json.JSONArray
import org.json.JSONObject

import java.util.Calendar

/**
 * Prunes old stats, then sends the recent ones grouped by (device row, anonymous), at most
 * [PushStatsManager.maxBatchSize] groups. Does nothing while a previous run holds the mutex.
 */
suspend fun PushStatsManager.sendStatsTask() {
    // If a run already holds the mutex, this call returns at once instead of waiting.
    if (statusMutex.isLocked) {
        ModuleBase.registeredModules
        f0_2.n()
        return
    }
    statusMutex.lock()
    try {
        // The cutoff is seven days before now, so older rows are deleted during pruning.
        val calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -7) }
        withDatabase(zennonixDBWrapper) { pruneOldStats(it, calendar, manager = this) }
        val recentStats: List<NotificationRecord>? =
            withDatabase(zennonixDBWrapper) { queryRecentStats(it) }
        if(recentStats.isNullOrEmpty()) return@sendStatsTask
        // For example, rows keyed (A,false), (A,false) and (B,true) form two groups, and each
        // group becomes one upload.
        val recentMap = recentStats.groupBy { Pair(it.deviceRowId, it.isAnon) }
        recentMap.iterator().run {
                var itemNumber = 0
                for ((key, values) in this) {
                    // The pre-increment counts groups from one. With maxBatchSize 2, the third
                    // group stops the loop and the remaining groups wait for a later run.
                    if(++itemNumber> maxBatchSize) break
                    val stats = mutableListOf<JSONObject>()
                    val ids = mutableListOf<Int>()
                    for (v in values) {
                        val obj = JSONObject()
                        obj.put("notificationid", v.notificationId)
                        obj.put("timestamp", v.timeStamp)
                        obj.put("status", v.status)
                        stats.add(obj)
                        // Row ids are collected alongside the JSON so that exactly the sent rows
                        // are deleted or requeued afterwards.
                        ids.add(v.rowId)
                    }
                    if (stats.isNotEmpty()) {
                        val obj = JSONObject()
                        obj.put("pnstats", JSONArray(stats))
                        val deviceRowId = key.first
                        val anonymous = key.second
                        syncPushStats(ids, deviceRowId, anonymous, obj)
                    }
                }
            }

    } finally {
        // Unlocking in finally also covers the early return and any exception, so later runs are
        // not locked out.
        statusMutex.unlock()
    }
}
