package app.stats

import androidx.lifecycle.f0_2
import com.zoho.zennonix.core.ZennonixDB
import common.AppticsGlobals
import common.withDatabase
import network.NetworkResponse2
import network.ResponseErrorType
import support.transaction
import java.util.Objects

internal suspend fun StatsManager.cleanupStats(
    result: NetworkResponse2,
    list: ArrayList<Any>,
    db: ZennonixDB
) {
    when {
        result.isSuccess -> {
            val statsDao = db.b()
            // Success passes 1 to AnrRowsTask; failure passes 0.
            transaction(statsDao.roomDb, AnrRowsTask(statsDao, list, 1))
            AppticsGlobals.registeredModules
            f0_2.n()
            return
        }
        else -> {
            val statsDao = db.b()
            transaction(statsDao.roomDb, AnrRowsTask(statsDao, list, 0))
            // On an unknown-host failure saveStats runs after the row transaction, through
            // dbHolder rather than the db passed in.
            if (result.errorType == ResponseErrorType.UNKNOWN_HOST) withDatabase(dbHolder) { saveStats(list, it) }
            Objects.toString(list)
            AppticsGlobals.registeredModules
            f0_2.n()
        }
    }
}
