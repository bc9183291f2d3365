/*
 * Records one ANR and uploads it straight away, holding the repository's mutex for the whole
 * sequence. The record is built and stored on the IO dispatcher, and a null result skips upload
 * and cleanup. The stored JSON goes out as a one-element batch with the record's device and user
 * row ids. cleanupStats then gets the response and the same row list inside a database call,
 * whether the upload succeeded or not.
 */
package app.stats

import app.core.withDatabase
import core.ModuleBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal class SendAnrStatsJob(
    private val timestamp: Long,
    private val manager: StatsRepository,
    private val anrStatsJson: JSONObject
){
    suspend operator fun invoke() {
        // lock() is called before try, so the finally block unlocks only a mutex this call
        // actually holds.
        manager.mutex.lock()

        try{
            val stats = withContext(Dispatchers.IO) {
                BuildAnrStatsLambda(manager, timestamp, anrStatsJson).invoke()
            }

            if(stats != null){
                val batchStats = JSONArray()
                batchStats.put(JSONObject(stats.anrJson))
                // stats.rowId is the single row entry passed both to the upload and to cleanup.
                val rows = arrayListOf<Int?>(stats.rowId)
                val networkResponse = withContext(Dispatchers.IO) {
                    manager.sendExceptions(
                        rows, batchStats,
                        stats.deviceRowId, stats.userRowId
                    )
                }

                if(!networkResponse.isSuccess){
                    val registeredModules = ModuleBase.registeredModules
                    androidx.lifecycle.f0_2.u()
                    androidx.lifecycle.f0_2.n()
                }

                withDatabase(
                    manager.database
                ) {
                    manager.cleanupStats(
                        networkResponse,
                        rows,
                        it
                    )
                }

            }
        } finally {
            // Runs on normal exit, on exceptions and on cancellation, so the mutex is never left
            // held by this job.
            manager.mutex.unlock()

        }
    }
}
