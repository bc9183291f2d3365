/*
 * Loads the NonFatalStats rows whose rowId is in rowIds and maps each one to an ErrorStatsRecord.
 * It builds an IN clause with one placeholder per id, binds the ids, and runs the query on the
 * stats dao's database. It then copies the session, device and user ids and every other column
 * into the record. The cursor is closed and the query released whether mapping succeeds or throws.
 */
package app.stats

import com.zoho.zennonix.core.ZennonixDB
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import app.util.CoroutineUtils
import app.util.CoroutineUtils.getColumnIndexOrThrow as columnIndexOrThrow

internal fun fetchNonFatalStats(db: ZennonixDB, rowIds: ArrayList<Int?>): ArrayList<ErrorStatsRecord> {
    val statsDao = db.getStatsDao()
    val sqlBuilder =
        StringBuilder("SELECT * FROM NonFatalStats WHERE rowId IN (")
    val size = rowIds.size
    // For three ids the SQL becomes "SELECT * FROM NonFatalStats WHERE rowId IN (?,?,?)" once the
    // closing parenthesis is appended, and acquire is given the same argument count.
    appendPlaceholders(sqlBuilder, size)
    val sqlQuery = RoomSQLiteQuery.acquire(sqlBuilder.append(")").toString(), size)
    // SQLite bind indexes start at 1. A null id binds NULL, which an IN test never matches.
    var i = 1
    for (num in rowIds) {
        if (num == null) sqlQuery.bindNull(i) else sqlQuery.bindLong(i, num.toLong())
        i++
    }
    // The function blocks, so it throws if called inside a suspending transaction.
    statsDao.database.assertNotSuspendingTransaction()
    val cursor = CoroutineUtils.query(statsDao.database, sqlQuery, false)
    return try {
        val deviceRowId = columnIndexOrThrow(cursor, "deviceRowId")
        val userRowId = columnIndexOrThrow(cursor, "userRowId")
        val sessionId = columnIndexOrThrow(cursor, "sessionId")
        val rowId = columnIndexOrThrow(cursor, "rowId")
        val nonFatalJson = columnIndexOrThrow(cursor, "nonFatalJson")
        val syncFailedCounter = columnIndexOrThrow(cursor, "syncFailedCounter")
        val sessionStartTime = columnIndexOrThrow(cursor, "sessionStartTime")
        val retryCount = columnIndexOrThrow(cursor, "retryCount")
        val firstAttemptTimestamp = columnIndexOrThrow(cursor, "firstAttemptTimestamp")
        val lastAttemptTimestamp = columnIndexOrThrow(cursor, "lastAttemptTimestamp")
        val arrayList = ArrayList<ErrorStatsRecord>(cursor.count)
        while (cursor.moveToNext()) {
            val record = ErrorStatsRecord(
                cursor.getLong(sessionId),
                cursor.getInt(deviceRowId),
                cursor.getInt(userRowId)
            )
            record.rowId = cursor.getInt(rowId)
            // A NULL nonFatalJson makes !! throw, which aborts the whole fetch after the finally
            // block closes the cursor.
            record.nonFatalJson = (if (cursor.isNull(nonFatalJson)) null else cursor.getString(nonFatalJson))!!
            record.syncFailedCounter = cursor.getInt(syncFailedCounter)
            record.sessionStartTime = cursor.getLong(sessionStartTime)
            record.retryCount = cursor.getInt(retryCount)
            record.firstAttemptTimestamp = cursor.getLong(firstAttemptTimestamp)
            record.lastAttemptTimestamp = cursor.getLong(lastAttemptTimestamp)
            arrayList.add(record)
        }
        arrayList
    } finally {
        cursor.close()
        sqlQuery.release()
    }
}
