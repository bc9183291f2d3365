package app.stats

import com.zoho.zennonix.core.ZennonixDB
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import app.util.CoroutineUtils
import app.util.CoroutineUtils.getColumnIndexOrThrow as columnIndexOrThrow

internal fun fetchNonFatalStats(db: ZennonixDB, rowIds: ArrayList<Int?>): ArrayList<ErrorStatsRecord> {
    val pnDao = db.getStatsDao()
    val sqlBuilder =
        StringBuilder("SELECT * FROM NonFatalStats WHERE rowId IN (")
    val size = rowIds.size
    // One placeholder per entry in rowIds; the bind loop below fills them in the same order.
    appendPlaceholders(sqlBuilder, size)
    val sqlQuery = RoomSQLiteQuery.acquire(sqlBuilder.append(")").toString(), size)
    // SQL bind indexes start at 1; a null id binds SQL NULL, which IN never matches.
    var i = 1
    for (num in rowIds) {
        if (num == null) sqlQuery.bindNull(i) else sqlQuery.bindLong(i, num.toLong())
        i++
    }
    pnDao.database.assertNotSuspendingTransaction()
    val c = CoroutineUtils.query(pnDao.database, sqlQuery, false)
    return try {
        // Each lookup throws if the column is absent, before any row is read.
        val deviceRowId = columnIndexOrThrow(c, "deviceRowId")
        val userRowId = columnIndexOrThrow(c, "userRowId")
        val sessionId = columnIndexOrThrow(c, "sessionId")
        val rowId = columnIndexOrThrow(c, "rowId")
        val nonFatalJson = columnIndexOrThrow(c, "nonFatalJson")
        val syncFailedCounter = columnIndexOrThrow(c, "syncFailedCounter")
        val sessionStartTime = columnIndexOrThrow(c, "sessionStartTime")
        val retryCount = columnIndexOrThrow(c, "retryCount")
        val firstAttemptTimestamp = columnIndexOrThrow(c, "firstAttemptTimestamp")
        val lastAttemptTimestamp = columnIndexOrThrow(c, "lastAttemptTimestamp")
        val arrayList = ArrayList<ErrorStatsRecord>(c.count)
        while (c.moveToNext()) {
            val record = ErrorStatsRecord(
                c.getLong(sessionId),
                c.getInt(deviceRowId),
                c.getInt(userRowId)
            )
            record.rowId = c.getInt(rowId)
            // A NULL nonFatalJson throws here and aborts the whole fetch; finally still closes the
            // cursor.
            record.nonFatalJson = (if (c.isNull(nonFatalJson)) null else c.getString(nonFatalJson))!!
            record.syncFailedCounter = c.getInt(syncFailedCounter)
            record.sessionStartTime = c.getLong(sessionStartTime)
            record.retryCount = c.getInt(retryCount)
            record.firstAttemptTimestamp = c.getLong(firstAttemptTimestamp)
            record.lastAttemptTimestamp = c.getLong(lastAttemptTimestamp)
            arrayList.add(record)
        }
        arrayList
    } finally {
        // Runs on success or exception, releasing both the cursor and the query.
        c.close()
        sqlQuery.release()
    }
}
