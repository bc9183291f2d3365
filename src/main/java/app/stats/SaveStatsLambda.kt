package app.stats

import androidx.lifecycle.f0_2
import com.zoho.zennonix.core.ZennonixDB
import common.AppticsGlobals
import support.transaction
import java.util.Objects

internal suspend fun StatsManager.saveStats(list: ArrayList<Any>, db: ZennonixDB): AnrStatsDao {
    val statsDao = db.b()
    val startTime = sessionStartTime.get()
    // startTime is read once before the transaction, so every entry in list gets the same value.
    transaction(statsDao.roomDb, AnrUpdateTask(statsDao, list, startTime, 0))
    Objects.toString(list)
    AppticsGlobals.registeredModules
    f0_2.n()
    return statsDao
}
