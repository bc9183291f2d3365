/*
 * Sends a sync mark for the given row ids and timestamp to one of two DAOs chosen by an integer
 * mode, returning nothing.
 */
package app.stats

import com.zoho.zennonix.core.ZennonixDB

/**
 * Runs the sync update on the DAO selected by [mode] (1 or 2); any other mode does nothing.
 */
internal suspend fun ZennonixDB.markSynced(mode: Int, rowIds: ArrayList<Int?>, timestamp: Long) {
	if (mode == 1) {
		getCrashDao().markSynced(rowIds, timestamp)
		androidx.lifecycle.f0_2.n()
	} else if (mode == 2) {
		getStatsDao().markSynced(rowIds, timestamp)
		androidx.lifecycle.f0_2.n()
	}
}
