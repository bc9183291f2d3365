/*
 * Passes the row ids and timestamp unchanged to purgeStats on the object getAnrDao() returns.
 */
package app.stats

import com.zoho.zennonix.core.ZennonixDB

internal suspend fun ZennonixDB.purgeStats(rowIds: ArrayList<Int?>, timestamp: Long) {
	getAnrDao().purgeStats(rowIds, timestamp)
}
