/*
 * Saves a crash on the IO dispatcher through saveCrashInfo. When reporting applies, it sends the
 * saved entry at once as a one-item batch. It then passes the send result and the row ids to
 * cleanupSentStats.
 */
package app.stats

import androidx.lifecycle.f0_2
import app.core.withDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun CrashRepository.statsSend(statRecord: JSONObject, isCrashStatEnabled: Boolean, isReportCrashEnabled: Boolean, isReportScreensEnabled: Boolean) {
    val statData: CrashStatEntry = withContext(Dispatchers.IO) {
        saveCrashInfo(statRecord, isCrashStatEnabled)
    } ?: return
    // For example, crash reporting off with screen reporting on skips sending, and the stored row
    // stays.
    if (isReportCrashEnabled || !isReportScreensEnabled) {
        f0_2.n()
        val ids = arrayListOf<Int?>(statData.rowId)
        val statsJson = JSONArray()
        statsJson.put(JSONObject(statData.crashJson))
        val deviceRowId = statData.deviceRowId
        val userRowId = statData.userRowId
        val result = withContext(Dispatchers.IO) {
            EngagementDispatchLambda(isReportScreensEnabled, this@statsSend, deviceRowId, userRowId, 1, ids, statsJson)()
        }
        withDatabase(appDatabase) { cleanupSentStats(result, ids, it) }
    }
}
