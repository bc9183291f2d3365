package app.stats

import app.core.AppticsGlobals
import app.core.CoroutineHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal class SendAnrStatsJob(
    private val timestamp: Long,
    private val manager: AnrRepository,
    private val anrStatsJson: JSONObject
){
    suspend operator fun invoke() {
        // Building, uploading and cleanup for one ANR do not interleave with other holders of this
        // mutex. The finally block releases it even if a step throws.
        manager.mutex.lock()

        try{
            val stats = withContext(Dispatchers.IO) {
                BuildAnrStatsLambda(manager, timestamp, anrStatsJson).invoke()
            }

            if(stats != null){
                val batchStats = JSONArray()
                batchStats.put(JSONObject(stats.json))
                // stats.count is the single row entry passed both to the upload and to cleanup.
                val rows = arrayListOf(stats.count)
                val networkResponse = withContext(Dispatchers.IO) {
                    SendExceptionsLambda(
                        manager,
                        stats.deviceRowId, stats.batchRowId, rows, batchStats
                    ).invoke()
                }

                if(!networkResponse.isSuccess){
                    val registeredModules = AppticsGlobals.registeredModules
                    androidx.lifecycle.f0_2.u()
                    androidx.lifecycle.f0_2.n()
                }

                // Cleanup runs whether or not the upload succeeded. It receives the response along
                // with the row.
                CoroutineHelper.withDatabase(
                    manager.appDatabase,
                    CleanupStatsLambda(
                        networkResponse,
                        arrayListOf(
                            stats.count
                        ),
                        manager
                    )
                )

            }
        } finally {
            manager.mutex.unlock()

        }
    }
}
