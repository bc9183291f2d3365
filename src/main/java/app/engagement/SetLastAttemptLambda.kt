/*
 * Runs a StatsTimestampTask with the given timestamp and rowId in one transaction; a null database
 * throws NullPointerException.
 */
package app.engagement

import com.zoho.zennonix.core.ZennonixDB
import app.util.CoroutineUtils

class SetLastAttemptLambda(private val rowId:Int,private val timestamp:Long)
    {
    suspend fun invoke(database: com.zoho.zennonix.core.ZennonixDB?) {
        val dao = database!!.getEngagementDao()
        CoroutineUtils.execute(dao.database, StatsTimestampTask(dao, timestamp, rowId, 1))
    }
}
