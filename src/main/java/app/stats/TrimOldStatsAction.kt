/*
 * Reads a session's NonFatalStats rowIds in ascending order and passes all but the last keepCount
 * of them to ErrorStatsWriteCallable.
 */
package app.stats

import android.os.CancellationSignal
import androidx.room.RoomSQLiteQuery
import com.zoho.zennonix.core.ZennonixDB
import app.util.CoroutineUtils

internal class TrimOldStatsAction(
    private val sessionId: Long,
    private val manager: CrashRepository,
) {
    suspend fun run(db: ZennonixDB) {
        val keepCount = manager.keepCount
        val dao = db.getStatsDao()
        val query = RoomSQLiteQuery.acquire("SELECT rowId FROM NonFatalStats WHERE sessionId = ? ORDER BY rowId ASC", 1)
        query.bindLong(1, sessionId)
        val signal = CancellationSignal()
        val records = CoroutineUtils.execute(dao.database, signal, ErrorStatsQueryCallable(dao, query, 0))
        // Below keepCount nothing is written, and exactly keepCount passes an empty list; for
        // example, 7 rows with keepCount 5 pass the two lowest rowIds.
        if (records.size < keepCount) return
        val subList = records.subList(0, records.size - keepCount)
        val writeDao = db.getStatsDao()
        CoroutineUtils.execute(writeDao.database, ErrorStatsWriteCallable(writeDao, subList, 0))
    }
}
