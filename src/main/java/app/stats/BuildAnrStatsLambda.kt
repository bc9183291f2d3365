package app.stats

import app.core.AppticsGlobals
import app.core.CoroutineHelper
import app.db.SessionManager
import org.json.JSONObject

internal class BuildAnrStatsLambda(
   private val owner: AnrRepository,
   private val timestamp: Long,
   private val anrStatsJson: JSONObject
) {
    /**
     * Returns null when no device row id is available, when device registration returns null, or
     * when the count write yields null. Otherwise it returns the built record.
     */
    suspend operator fun invoke(): AnrRecord? {
        val tracker = owner.deviceTrackingState

        var deviceRowId: Int? = null

        if (tracker.isEnabled()) {
            val registeredModules = AppticsGlobals.registeredModules
            val conditionsMet = !androidx.lifecycle.f0_2.q() && androidx.lifecycle.f0_2.j()

            if (conditionsMet) {
                val manager = owner.deviceManager
                deviceRowId = manager.deviceRowId

                // If deviceRowId is -1, we attempt to register and get the new ID.
                // If registration returns null, the function aborts immediately and returns null.
                if (deviceRowId == -1) {
                    val newId = manager.registerDevice()?.deviceRowId ?: return null
                    deviceRowId = newId
                }
            }
        }

        // Validate Device ID (Return null if still null)
        if (deviceRowId == null) {
            val registeredModules = AppticsGlobals.registeredModules
            androidx.lifecycle.f0_2.n()
            tracker.isEnabled()
            androidx.lifecycle.f0_2.q()
            androidx.lifecycle.f0_2.j()
            androidx.lifecycle.f0_2.n()
            return null
        }

        // Resolve Batch Session ID
        // Cast to SessionManager to access loadSession()
        val sessionManager = owner.batchStore as SessionManager
        // -1 means no batch id is held here, so fall back to the loaded session's row id, or -1 if
        // there is no session.
        var batchRowId = sessionManager.retryCounter.get()

        if (batchRowId == -1) {
            batchRowId = sessionManager.loadSession()?.rowId ?: -1
        }

        // Override batchRowId if in specific tracking states
        val state = tracker.state()
        // In tracker states 4 and 6, the record is stored with batchRowId -1 whatever was resolved
        // above.
        if (state == 4 || state == 6) {
            batchRowId = -1
        }

        // Construct Record
        val anrStats = AnrRecord(timestamp, deviceRowId, batchRowId)
        anrStats.json = anrStatsJson.toString()
        anrStats.sessionId = AppticsGlobals.sessionId

        val countStats = CountStatsLambda(anrStats)

        // The record's count comes from this database write. A null result drops the whole record.
        val count = CoroutineHelper.withDatabase(owner.appDatabase, countStats) ?: return null

        val registeredModules = AppticsGlobals.registeredModules
        androidx.lifecycle.f0_2.n()

        // Update Count and Return
        anrStats.count = count

        return anrStats
    }
}
