package app.stats

import com.zoho.zennonix.core.ZennonixDB
import sqlutil.AndCriteria
import sqlutil.SqlStrings
import support.columnIndexOrThrow

internal fun fetchNonFatalStats(db: ZennonixDB, rowIds: ArrayList<Int?>): ArrayList<ErrorStatsRecord> {
    val pnDao = db.i()
    val sqlBuilder =
        StringBuilder("SELECT * FROM NonFatalStats WHERE rowId IN (")
    val size = rowIds.size
    // One placeholder per entry in rowIds; the bind loop below fills them in the same order.
    SqlStrings.appendPlaceholders(sqlBuilder, size)
    val sqlQuery = androidx.room.y_2.m(size, sqlBuilder.append(")").toString())
    // SQL bind indexes start at 1; a null id binds SQL NULL, which IN never matches.
    var i = 1
    for (num in rowIds) {
        if (num == null) sqlQuery.S(i) else sqlQuery.w(i, num.toLong())
        i++
    }
    pnDao.roomDb.assertNotSuspendingTransaction()
    val c = AndCriteria.query(pnDao.roomDb, sqlQuery, false)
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
        sqlQuery.C()
    }
}
