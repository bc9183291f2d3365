package app.stats

import androidx.lifecycle.f0_2
import com.zoho.zennonix.core.ZennonixDB
import app.util.CoroutineUtils
import core.ModuleBase
import java.util.Objects

internal suspend fun StatsRepository.saveStats(list: ArrayList<Int?>, db: ZennonixDB): StatsDaoHolder {
    val statsDao = db.getAnrDao()
    val timestamp = lastTimestamp.get()
    // timestamp is read once before the transaction, so every entry in list gets the same value.
    CoroutineUtils.execute(statsDao.database, AnrUpdateTask(statsDao, list, timestamp, 0))
    Objects.toString(list)
    ModuleBase.registeredModules
    f0_2.n()
    return statsDao
}
