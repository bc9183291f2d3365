package app.stats

import app.core.withDatabase
import app.db.SessionManager
import core.ModuleBase
import org.json.JSONObject

internal class BuildAnrStatsLambda(
   private val owner: StatsRepository,
   private val timestamp: Long,
   private val anrStatsJson: JSONObject
) {
    /**
     * Returns null when no device row id is available, when device registration returns null, or
     * when the insert yields null. Otherwise it returns the built record.
     */
    suspend operator fun invoke(): AnrRecord? {
        val tracker = owner.deviceTrackingState

        var deviceRowId: Int? = null

        if (tracker.isCrashTrackingEnabled()) {
            val registeredModules = ModuleBase.registeredModules
            val conditionsMet = !androidx.lifecycle.f0_2.q() && androidx.lifecycle.f0_2.j()

            if (conditionsMet) {
                val manager = owner.deviceManager
                deviceRowId = manager.cachedDeviceRowId

                // If deviceRowId is -1, we attempt to register and get the new ID.
                // If registration returns null, the function aborts immediately and returns null.
                if (deviceRowId == -1) {
                    val newId = manager.getDevice()?.rowId ?: return null
                    deviceRowId = newId
                }
            }
        }

        // Validate Device ID (Return null if still null)
        if (deviceRowId == null) {
            val registeredModules = ModuleBase.registeredModules
            androidx.lifecycle.f0_2.n()
            tracker.isCrashTrackingEnabled()
            androidx.lifecycle.f0_2.q()
            androidx.lifecycle.f0_2.j()
            androidx.lifecycle.f0_2.n()
            return null
        }

        // Resolve the user row id
        val sessionManager = owner.userManager
        // -1 means no user row id is cached, so fall back to the loaded session's row id, or -1 if
        // there is no session.
        var userRowId = sessionManager.currentUserRowId.get()

        if (userRowId == -1) {
            userRowId = sessionManager.loadSession()?.rowId ?: -1
        }

        // Override userRowId if in specific tracking states
        val state = tracker.currentState()
        // In tracker states 4 and 6, the record is stored with userRowId -1 whatever was resolved
        // above.
        if (state == 4 || state == 6) {
            userRowId = -1
        }

        // Construct Record
        val anrStats = AnrRecord(timestamp, deviceRowId, userRowId)
        anrStats.anrJson = anrStatsJson.toString()
        anrStats.sessionStartTime = ModuleBase.sessionStartTime

        val insertRecord = InsertAnrStatsLambda(anrStats)

        // The record's rowId comes from this insert. A null result drops the whole record.
        val rowId = withDatabase(owner.database, insertRecord) ?: return null

        val registeredModules = ModuleBase.registeredModules
        androidx.lifecycle.f0_2.n()

        // Set rowId and return
        anrStats.rowId = rowId

        return anrStats
    }
}
