package app.stats

import androidx.lifecycle.f0_2
import com.zoho.zennonix.core.ZennonixDB
import common.AppticsGlobals
import common.withDatabase
import network.NetworkResponse2
import network.ResponseErrorType
import support.transaction
import java.util.Objects

internal suspend fun CrashStatsManager.cleanupFailedStats(
    result: NetworkResponse2,
    list: ArrayList<Any>,
    db: ZennonixDB
) {
    when {
        result.isSuccess -> {
            val dao = db.i()
            // Success passes 2 to NonFatalRowsTask; failure passes 1.
            transaction(dao.roomDb, NonFatalRowsTask(dao, list, 2))
            AppticsGlobals.registeredModules
            f0_2.n()
            return
        }
        else -> {
            val dao = db.i()
            transaction(dao.roomDb, NonFatalRowsTask(dao, list, 1))
            Objects.toString(list)
            AppticsGlobals.registeredModules
            f0_2.n()
            // Only an unknown-host failure updates retry counts, and only after the transaction
            // and the f0_2 call.
            if (result.errorType == ResponseErrorType.UNKNOWN_HOST) withDatabase(dbHolder) { updateRetryCount(list, it) }
        }
    }
}
