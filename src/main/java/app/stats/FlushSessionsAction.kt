package app.stats

import androidx.lifecycle.f0_2
import com.zoho.zennonix.core.ZennonixDB
import app.util.CoroutineUtils
import core.ModuleBase
import java.util.Objects

internal class FlushSessionsAction(
    private val rowIds: ArrayList<Int?>,
    private val manager: CrashRepository,
) {
    suspend operator fun invoke(db: ZennonixDB): CrashStatsDao {
        val dao = db.getCrashDao()
        val timestamp = manager.flushTimestamp.get()
        // The flush timestamp is read once, so every listed row is written with the same
        // value.
        CoroutineUtils.execute(dao.database, SessionStatsWriteCallable(dao, rowIds, timestamp, 0))
        Objects.toString(rowIds)
        ModuleBase.registeredModules
        f0_2.n()
        return dao
    }
}
