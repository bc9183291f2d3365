/*
 * The DAO of CrashStats (ZennonixDB.getCrashDao()). RoomCallable (kind 3), DeleteCallable and
 * LongArgCallable read these fields directly.
 */
package app.stats

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import app.pushsync.InsertionAdapter
import app.pushsync.StatsDeleteQuery
import app.util.CoroutineUtils
import java.util.concurrent.Callable

/**
 * Each findStatEntry call returns at most one row, so a caller walks a batch by passing back the
 * rowId of the row it last got; markSynced only stamps rows and never deletes them.
 */
class CrashStatsDao(db: RoomDatabase) {
    @JvmField
    val database: RoomDatabase = db

    @JvmField
    val insertionAdapter = InsertionAdapter<CrashStatEntry>(db, 11)

    @JvmField
    val intArgStatement: SharedSQLiteStatement = StatsDeleteQuery(db, 24)

    @JvmField
    val longArgStatement: SharedSQLiteStatement = StatsDeleteQuery(db, 25)

    /** The next row after lastCheckedRowId recorded for the device, user and first attempt time. */
    suspend fun findStatEntry(deviceRowId: Int, userRowId: Int, lastCheckedRowId: Int, firstAttemptTimestamp: Long): CrashStatEntry? {
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM CrashStats WHERE deviceRowId = ? AND userRowId = ? AND firstAttemptTimestamp = ? AND rowId > ? LIMIT 1", 4)
        // Binding follows the placeholder order, so firstAttemptTimestamp goes third and
        // lastCheckedRowId last, unlike the parameter order.
        query.bindLong(1, deviceRowId.toLong())
        query.bindLong(2, userRowId.toLong())
        query.bindLong(3, firstAttemptTimestamp)
        query.bindLong(4, lastCheckedRowId.toLong())
        return CoroutineUtils.execute(database, CancellationSignal(), Callable {
            val cursor = CoroutineUtils.query(database, query, false)
            try {
                // An empty result gives null, which tells the caller the batch has no more rows.
                if (!cursor.moveToFirst()) return@Callable null
                crashStatEntry(cursor)
            } finally {
                cursor.close()
                query.release()
            }
        })
    }

    /**
     * This changes only lastAttemptTimestamp on the listed rows; retryCount and syncFailedCounter
     * are left as they are.
     */
    suspend fun markSynced(rowIds: ArrayList<Int?>, timestamp: Long) =
        setLastAttempt(database, "CrashStats", rowIds, timestamp)
}

/** The CrashStats row at the cursor. */
internal fun crashStatEntry(cursor: Cursor): CrashStatEntry {
    // Columns are looked up by name and a missing one throws, so the column order of SELECT * does
    // not matter.
    val column = { name: String -> CoroutineUtils.getColumnIndexOrThrow(cursor, name) }
    return CrashStatEntry(cursor.getInt(column("deviceRowId")), cursor.getInt(column("userRowId"))).apply {
        rowId = cursor.getInt(column("rowId"))
        crashJson = cursor.getString(column("crashJson"))
        syncFailedCounter = cursor.getInt(column("syncFailedCounter"))
        sessionStartTime = cursor.getLong(column("sessionStartTime"))
        retryCount = cursor.getInt(column("retryCount"))
        firstAttemptTimestamp = cursor.getLong(column("firstAttemptTimestamp"))
        lastAttemptTimestamp = cursor.getLong(column("lastAttemptTimestamp"))
    }
}

/** Sets lastAttemptTimestamp on the listed rows of a stats table, in a transaction. */
internal suspend fun setLastAttempt(db: RoomDatabase, table: String, rowIds: List<Int?>, timestamp: Long) {
    CoroutineUtils.execute(db, Callable {
        val sql = StringBuilder("UPDATE $table SET lastAttemptTimestamp = ? WHERE rowId IN (")
        appendPlaceholders(sql, rowIds.size)
        val statement = db.compileStatement(sql.append(")").toString())
        statement.bindLong(1, timestamp)
        // The timestamp takes index 1 and the ids start at 2; for example ids [7, null, 9] bind 7,
        // NULL and 9 at indexes 2 to 4, and the NULL matches no row.
        rowIds.forEachIndexed { i, id -> if (id == null) statement.bindNull(i + 2) else statement.bindLong(i + 2, id.toLong()) }
        statement.executeUpdateDelete()
    })
}
