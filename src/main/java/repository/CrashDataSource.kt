package repository

import org.json.JSONObject

/** Where the crash module saves the previous run's ANR report (CrashRepository, StatsRepository). */
interface CrashDataSource {
    suspend fun saveAnrStats(timestamp: Long, json: JSONObject)
}
