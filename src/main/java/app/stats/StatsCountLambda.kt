package app.stats

import app.pushsync.RoomCallable
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

internal suspend fun ZennonixDB.countStats(period: CrashStatEntry): Int {
    val feedbackDao = this.getCrashDao()
    // Callers store this as the entry's rowId; toInt keeps only the low 32 bits.
    val sLong: Long = CoroutineUtils.execute(feedbackDao.database, RoomCallable(3, feedbackDao, period)) as Long
    return sLong.toInt()
}
