/*
 * Passes the row ids and timestamp unchanged to setLastAttemptTime on the object getAnrDao() returns.
 */
package app.stats

import com.zoho.zennonix.core.ZennonixDB

internal suspend fun ZennonixDB.setLastAttemptTime(rowIds: ArrayList<Int?>, timestamp: Long) {
	getAnrDao().setLastAttemptTime(rowIds, timestamp)
}
