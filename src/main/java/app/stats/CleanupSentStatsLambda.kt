package app.stats

import androidx.lifecycle.f0_2
import com.zoho.zennonix.core.ZennonixDB
import common.AppticsGlobals
import common.withDatabase
import network.NetworkResponse2
import network.ResponseErrorType
import support.transaction
import java.util.Objects

internal suspend fun CrashStatsManager.cleanupSentStats(
    result: NetworkResponse2,
    list: ArrayList<Any>,
    db: ZennonixDB
) {
    // Both branches run CrashRowsTask on list, passing 1 on success and 0 on failure.
    when {
        result.isSuccess -> {
            val dao = db.d()
            transaction(dao.roomDb, CrashRowsTask(dao, list, 1))
            AppticsGlobals.registeredModules
            f0_2.n()
            return
        }
        else -> {
            val dao = db.d()
            transaction(dao.roomDb, CrashRowsTask(dao, list, 0))
            // Only an unknown-host failure also calls flushSessions, after the row transaction has
            // run.
            if (result.errorType == ResponseErrorType.UNKNOWN_HOST) withDatabase(dbHolder) { flushSessions(list, it) }
            Objects.toString(list)
            AppticsGlobals.registeredModules
            f0_2.n()
        }
    }
}
