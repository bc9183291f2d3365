package app.stats

import androidx.lifecycle.f0_2
import app.dao.DaoCallable
import app.db.RoomQueryRunner
import com.zoho.zennonix.core.ZennonixDB

internal suspend fun ZennonixDB.clearStats(statsEntry: StatsEntryRecord) {
    val pnDao = this.i()
    RoomQueryRunner.executeInTransaction(pnDao.database, DaoCallable(4, pnDao, statsEntry))
    f0_2.n()
}
