package app.stats

import androidx.lifecycle.f0_2
import app.pushsync.RoomCallable
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

internal suspend fun ZennonixDB.clearStats(statsEntry: ErrorStatsRecord) {
    val pnDao = this.getStatsDao()
    CoroutineUtils.execute(pnDao.database, RoomCallable(4, pnDao, statsEntry))
    f0_2.n()
}
