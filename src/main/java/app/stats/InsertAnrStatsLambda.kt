package app.stats

import app.pushsync.RoomCallable
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

/**
 * BuildAnrStatsLambda stores the Int returned here as the record's rowId.
 */
class InsertAnrStatsLambda(private val anrStats: AnrRecord) : suspend (ZennonixDB) -> Int {
    override suspend fun invoke(db: ZennonixDB): Int {
        val dao = db.getAnrDao()
        val result = CoroutineUtils.execute(dao.database, RoomCallable(2, dao, anrStats))

        // The write yields a Long, narrowed to Int
        return (result as Number).toLong().toInt()
    }

}
