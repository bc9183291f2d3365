package app.stats

import app.dao.DaoCallable
import app.db.RoomQueryRunner
import com.zoho.zennonix.core.ZennonixDB

internal suspend fun ZennonixDB.countStats(period: StatEntry): Int {
    val feedbackDao = this.d()
    // Callers store this as the entry's rowId; toInt keeps only the low 32 bits.
    val sLong: Long = RoomQueryRunner.executeInTransaction(feedbackDao.database, DaoCallable(3, feedbackDao, period))
    return sLong.toInt()
}
