/*
 * Fetches at most one NonFatalStats row for a device, user and first-attempt time whose rowId lies
 * past a given one, letting callers step through matches.
 */
package app.stats

import androidx.room.Dao
import androidx.room.Query

@Dao
internal interface ErrorStatsDao {
	@Query("SELECT * FROM NonFatalStats WHERE deviceRowId = :deviceRowId AND userRowId = :userRowId AND firstAttemptTimestamp =:rollUpTime AND rowId > :lastCheckedRowId LIMIT 1")
	suspend fun queryNonFatalRow(deviceRowId: Int, userRowId: Int, lastCheckedRowId: Int, rollUpTime: Long) : ErrorStatsRecord?
}
