/*
 * Reads the first ZennonixUserInfo row of a user-DAO query, or null; kind names the query it
 * serves (0 by userId, 1 by rowId, 2 the current user). The query is released after the read.
 */
package app.db

import androidx.room.RoomSQLiteQuery
import app.util.CoroutineUtils
import java.util.concurrent.Callable

class DaoQueryCallable(
    @JvmField val dao: DaoHolder,
    @JvmField val query: RoomSQLiteQuery,
    @JvmField val kind: Int
) : Callable<BatchRecord?> {
    override fun call(): BatchRecord? {
        val cursor = CoroutineUtils.query(dao.database, query, false)
        try {
            if (!cursor.moveToFirst()) return null
            val column = { name: String -> CoroutineUtils.getColumnIndexOrThrow(cursor, name) }
            return BatchRecord(
                cursor.getString(column("userId")),
                cursor.getString(column("sessionId")),
                cursor.getInt(column("isCurrent")) != 0
            ).apply {
                rowId = cursor.getInt(column("rowId"))
                orgId = cursor.getString(column("orgId"))
                properties = if (cursor.isNull(column("properties"))) null else cursor.getString(column("properties"))
                isValid = cursor.getInt(column("isValid")) != 0
            }
        } finally {
            cursor.close()
            query.release()
        }
    }
}
