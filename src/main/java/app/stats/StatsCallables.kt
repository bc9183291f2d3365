/*
 * The Callable parts of the crash, non-fatal and ANR DAOs that the stats files name: statements on
 * a list of row ids, and the queries of the sync.
 */
package app.stats

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import app.util.CoroutineUtils
import java.util.concurrent.Callable

/** The rows sent as one batch: same device, user and first attempt time. */
data class StatsRange(val deviceRowId: Int, val userRowId: Int, val timestamp: Long)

/** Runs `head WHERE rowId IN (ids)` in a transaction, [first] bound before the ids when given. */
internal open class RowsStatement(
    private val db: RoomDatabase,
    private val head: String,
    private val ids: List<*>,
    private val first: Long? = null
) : Callable<Unit> {
    override fun call() {
        val sql = StringBuilder("$head WHERE rowId IN (")
        appendPlaceholders(sql, ids.size)
        val statement = db.compileStatement(sql.append(")").toString())
        var index = 1
        first?.let { statement.bindLong(index++, it) }
        for (id in ids) if (id == null) statement.bindNull(index++) else statement.bindLong(index++, (id as Number).toLong())
        db.beginTransaction()
        try {
            statement.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}

private const val FAILED_SYNC = " SET syncFailedCounter = syncFailedCounter + 1"
private const val ATTEMPT_BACK = " SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = ?"

/** Kind 1 deletes the rows (sent), 0 counts a failed sync on them. */
internal class CrashRowsTask(dao: CrashStatsDao, ids: List<Int?>, kind: Int) :
    RowsStatement(dao.database, if (kind == 1) "DELETE FROM CrashStats" else "UPDATE CrashStats$FAILED_SYNC", ids)

/** Kind 2 deletes the rows (sent), 1 counts a failed sync on them. */
internal class NonFatalRowsTask(dao: ErrorStatsDao, ids: List<Int?>, kind: Int) :
    RowsStatement(dao.database, if (kind == 2) "DELETE FROM NonFatalStats" else "UPDATE NonFatalStats$FAILED_SYNC", ids)

/** Kind 1 deletes the rows (sent), 0 counts a failed sync on them. */
internal class AnrRowsTask(dao: StatsDaoHolder, ids: List<Int?>, kind: Int) :
    RowsStatement(dao.database, if (kind == 1) "DELETE FROM ANRStats" else "UPDATE ANRStats$FAILED_SYNC", ids)

/** Takes back the attempt counted on the rows and puts back their last attempt time (sent offline). */
internal class SessionStatsWriteCallable(dao: CrashStatsDao, ids: List<Int?>, timestamp: Long, kind: Int) :
    RowsStatement(dao.database, "UPDATE CrashStats$ATTEMPT_BACK", ids, timestamp)

internal class AnrUpdateTask(dao: StatsDaoHolder, ids: List<Int?>, timestamp: Long, kind: Int) :
    RowsStatement(dao.database, "UPDATE ANRStats$ATTEMPT_BACK", ids, timestamp)

internal class ErrorStatsWriteCallable(dao: ErrorStatsDao, ids: List<*>, kind: Int) :
    RowsStatement(dao.database, "DELETE FROM NonFatalStats", ids)

internal class DeleteNonFatalStatsCallable(dao: ErrorStatsDao, ids: List<Int>, kind: Int) :
    RowsStatement(dao.database, "DELETE FROM NonFatalStats", ids)

internal class DeleteCrashStatsCallable(dao: CrashStatsDao, ids: List<Int>, kind: Int) :
    RowsStatement(dao.database, "DELETE FROM CrashStats", ids)

/**
 * Runs [query] on the crash or non-fatal DAO's database and releases it. Kinds 0 and 1 read the
 * batches (List<StatsRange>), 2 the crash rows (List<CrashStatEntry>), 3 a count (Int).
 */
internal class StatsQueryCallable(private val dao: Any, private val query: RoomSQLiteQuery, private val kind: Int) : Callable<Any?> {
    override fun call(): Any? {
        val cursor = CoroutineUtils.query((dao as? CrashStatsDao)?.database ?: (dao as ErrorStatsDao).database, query, false)
        try {
            return when (kind) {
                0, 1 -> ArrayList<StatsRange>().apply { while (cursor.moveToNext()) add(StatsRange(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2))) }
                2 -> ArrayList<CrashStatEntry>().apply { while (cursor.moveToNext()) add(crashStatEntry(cursor)) }
                else -> if (cursor.moveToFirst()) cursor.getInt(0) else 0
            }
        } finally {
            cursor.close()
            query.release()
        }
    }
}

/** The row ids the non-fatal [query] selects, in its order; releases it. */
internal class ErrorStatsQueryCallable(private val dao: ErrorStatsDao, private val query: RoomSQLiteQuery, kind: Int) : Callable<List<Int>> {
    override fun call(): List<Int> {
        val cursor = CoroutineUtils.query(dao.database, query, false)
        try {
            return ArrayList<Int>().apply { while (cursor.moveToNext()) add(cursor.getInt(0)) }
        } finally {
            cursor.close()
            query.release()
        }
    }
}
