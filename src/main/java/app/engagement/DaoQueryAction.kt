/*
 * Reads an EngagementStats query: kinds 0 to 2 the first row (or null), kind 3 a count. The query
 * is released after the read.
 */
package app.engagement

import androidx.room.RoomSQLiteQuery
import app.util.CoroutineUtils
import java.util.concurrent.Callable

/**
 * Kinds 0 to 2 map a whole EngagementStats row; kind 3 reads one integer, so its query must put
 * the count in column 0.
 */
class DaoQueryAction(private val dao: EngagementDao, private val query: RoomSQLiteQuery, private val kind: Int) : Callable<Any?> {
    override fun call(): Any? {
        val cursor = CoroutineUtils.query(dao.database, query, false)
        try {
            // No row gives 0 for a count and null otherwise, so the type of the result depends on
            // kind.
            if (!cursor.moveToFirst()) return if (kind == 3) 0 else null
            if (kind == 3) return cursor.getInt(0)
            val column = { name: String -> CoroutineUtils.getColumnIndexOrThrow(cursor, name) }
            // Columns are looked up by name, so the query must select all of them.
            return EngagementStats(cursor.getInt(column("deviceRowId")), cursor.getInt(column("userRowId"))).apply {
                rowId = cursor.getInt(column("rowId"))
                statsJson = cursor.getString(column("statsJson"))
                syncFailedCounter = cursor.getInt(column("syncFailedCounter"))
                sessionStartTime = cursor.getLong(column("sessionStartTime"))
                retryCount = cursor.getInt(column("retryCount"))
                firstAttemptTimestamp = cursor.getLong(column("firstAttemptTimestamp"))
                lastAttemptTimestamp = cursor.getLong(column("lastAttemptTimestamp"))
            }
        } finally {
            // Both steps run on every path, including the early returns, so each query is read
            // once.
            cursor.close()
            query.release()
        }
    }
}
