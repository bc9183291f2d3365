/*
 * Runs a StatsTimestampTask with the given timestamp and rowId in one transaction; a null database
 * throws NullPointerException.
 */
package app.engagement

import com.zoho.zennonix.core.ZennonixDB
import database.CoroutineUtils

class DeleteStatsBeforeLambda(private val rowId:Int,private val timestamp:Long)
    {
    suspend fun invoke(database: com.zoho.zennonix.core.ZennonixDB?) {
        val dao = database!!.f()
        CoroutineUtils.runInTransaction(dao.db, StatsTimestampTask(dao, timestamp, rowId, 1))
    }
}
