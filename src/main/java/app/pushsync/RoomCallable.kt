/*
 * Runs one of six Room database operations chosen by kind, casting dao and argument to the types
 * that kind expects. Kinds 0 and 1 read every row of a query into a list of notification or ANR
 * records. Kinds 2 and 3 insert a record inside a transaction and return its new row id, and kind
 * 4 inserts an error record and returns Unit. Any other kind reads at most one mapped device row.
 * A dao or argument of the wrong type for its kind fails with ClassCastException before any
 * database work. The reading branches close their cursor and release the query in finally, so each
 * query object serves a single call.
 */
package app.pushsync

import androidx.room.RoomSQLiteQuery
import auth.MappedDeviceAuth
import auth.MappedDeviceDao
import app.stats.AnrRecord
import app.stats.CrashStatEntry
import app.stats.CrashStatsDao
import app.stats.ErrorStatsDao
import app.stats.ErrorStatsRecord
import app.stats.StatsDaoHolder
import app.util.CoroutineUtils
import java.util.concurrent.Callable

class RoomCallable(
    // Selects which DAO operation this callable runs
    val kind: Int,
    val dao: Any,
    val argument: Any,
) : Callable<Any?> {
    override fun call(): Any? = when (kind) {
        0 -> {
            val db = (dao as StatsDatabase).database
            val query = argument as RoomSQLiteQuery
            val cursor = CoroutineUtils.query(db, query, false)
            try {
                // Column indices are looked up by name once, before iterating, so the branch does
                // not depend on the column order of the query.
                val col1 = CoroutineUtils.getColumnIndexOrThrow(cursor, "rowId")
                val col2 = CoroutineUtils.getColumnIndexOrThrow(cursor, "deviceRowId")
                val col3 = CoroutineUtils.getColumnIndexOrThrow(cursor, "isAnon")
                val col4 = CoroutineUtils.getColumnIndexOrThrow(cursor, "status")
                val col5 = CoroutineUtils.getColumnIndexOrThrow(cursor, "timeStamp")
                val col6 = CoroutineUtils.getColumnIndexOrThrow(cursor, "notificationId")
                val col7 = CoroutineUtils.getColumnIndexOrThrow(cursor, "syncFailedCounter")
                // The list is sized from the cursor's row count; a query with no rows gives an
                // empty list, never null.
                ArrayList<NotificationRecord>(cursor.getCount()).apply {
                    while (cursor.moveToNext()) {
                        val notification = NotificationRecord(
                            cursor.getInt(col1),
                            cursor.getInt(col2),
                            cursor.getInt(col3) != 0,
                            cursor.getInt(col4),
                            cursor.getLong(col5),
                            cursor.getLong(col6)
                        ).apply { syncFailedCounter = cursor.getInt(col7) }
                        add(notification)
                    }
                }
            } finally {
                // The cursor is closed and the query released even when a column lookup or read
                // throws, so a failed mapping leaks neither.
                cursor.close()
                query.release()
            }
        }
        1 -> {
            val db = (dao as StatsDaoHolder).database
            val query = argument as RoomSQLiteQuery
            val cursor = CoroutineUtils.query(db, query, false)
            try {
                val col1 = CoroutineUtils.getColumnIndexOrThrow(cursor, "deviceRowId")
                val col2 = CoroutineUtils.getColumnIndexOrThrow(cursor, "userRowId")
                val col3 = CoroutineUtils.getColumnIndexOrThrow(cursor, "timeStamp")
                val col4 = CoroutineUtils.getColumnIndexOrThrow(cursor, "rowId")
                val col5 = CoroutineUtils.getColumnIndexOrThrow(cursor, "anrJson")
                val col6 = CoroutineUtils.getColumnIndexOrThrow(cursor, "syncFailedCounter")
                val col7 = CoroutineUtils.getColumnIndexOrThrow(cursor, "sessionStartTime")
                val col8 = CoroutineUtils.getColumnIndexOrThrow(cursor, "retryCount")
                val col9 = CoroutineUtils.getColumnIndexOrThrow(cursor, "firstAttemptTimestamp")
                val col10 = CoroutineUtils.getColumnIndexOrThrow(cursor, "lastAttemptTimestamp")
                ArrayList<AnrRecord>(cursor.getCount()).apply {
                    while (cursor.moveToNext()) {
                        // Only timeStamp, deviceRowId and userRowId go through the constructor;
                        // the remaining seven columns are assigned afterwards in apply.
                        val anrRecord = AnrRecord(
                            timeStamp = cursor.getLong(col3),
                            deviceRowId = cursor.getInt(col1),
                            userRowId = cursor.getInt(col2)
                        ).apply {
                            rowId = cursor.getInt(col4)
                            anrJson = cursor.getString(col5)
                            syncFailedCounter = cursor.getInt(col6)
                            sessionStartTime = cursor.getLong(col7)
                            retryCount = cursor.getInt(col8)
                            firstAttemptTimestamp = cursor.getLong(col9)
                            lastAttemptTimestamp = cursor.getLong(col10)
                        }
                        add(anrRecord)
                    }
                }
            } finally {
                cursor.close()
                query.release()
            }
        }
        2 -> {
            val holder = dao as StatsDaoHolder
            val db = holder.database
            // setTransactionSuccessful is reached only if the insert returns normally, so
            // endTransaction commits the row on success and rolls it back when the insert throws.
            db.beginTransaction()
            try {
                val id = holder.insertionAdapter.insertAndReturnId(argument as AnrRecord)
                db.setTransactionSuccessful()
                id
            } finally {
                db.endTransaction()
            }
        }
        3 -> {
            val crashDao = dao as CrashStatsDao
            val db = crashDao.database
            db.beginTransaction()
            try {
                // Uses the same transaction pattern as kind 2, here for a crash entry, and the new
                // row id becomes the result of call.
                val id = crashDao.insertionAdapter.insertAndReturnId(argument as CrashStatEntry)
                db.setTransactionSuccessful()
                id
            } finally {
                db.endTransaction()
            }
        }
        4 -> {
            val errorDao = dao as ErrorStatsDao
            val db = errorDao.database
            db.beginTransaction()
            try {
                errorDao.insertionAdapter.insert(argument as ErrorStatsRecord)
                db.setTransactionSuccessful()
                // Unit is returned because this insert yields no row id.
                Unit
            } finally {
                db.endTransaction()
            }
        }
        else -> {
            // This branch handles every kind outside 0 to 4, so a kind of 5, 9 or -1 all read a
            // mapped device.
            val db = (dao as MappedDeviceDao).database
            val query = argument as RoomSQLiteQuery
            val cursor = CoroutineUtils.query(db, query, false)
            try {
                val col1 = CoroutineUtils.getColumnIndexOrThrow(cursor, "mappedDeviceId")
                val col2 = CoroutineUtils.getColumnIndexOrThrow(cursor, "authToken")
                val col3 = CoroutineUtils.getColumnIndexOrThrow(cursor, "fetchedTimeInMillis")
                val col4 = CoroutineUtils.getColumnIndexOrThrow(cursor, "isAnonymous")
                val col5 = CoroutineUtils.getColumnIndexOrThrow(cursor, "anonymousIdTime")
                val col6 = CoroutineUtils.getColumnIndexOrThrow(cursor, "mappedIdForRefresh")
                val col7 = CoroutineUtils.getColumnIndexOrThrow(cursor, "mappedUserIds")
                // Only the first row is mapped; a query with no rows makes call return null.
                if (cursor.moveToFirst()) {
                    val mappedDevice = MappedDeviceAuth(
                        if (cursor.isNull(col1)) null else cursor.getString(col1),
                        if (cursor.isNull(col2)) null else cursor.getString(col2),
                        cursor.getLong(col3),
                        cursor.getInt(col4) != 0
                    ).apply {
                        anonymousIdTime = cursor.getLong(col5)
                        mappedIdForRefresh = cursor.getString(col6)
                        mappedUserIds = ArrayList<String>().apply {
                            // Stored as a comma separated string
                            val ids: String = cursor.getString(col7)
                            // An empty string gives an empty list rather than one blank id;
                            // otherwise split keeps empty pieces, so 'a,b' gives two ids and
                            // 'a,,b' gives three, the middle one empty.
                            if (ids.isNotEmpty()) {
                                ids.split(",").forEach { add(it) }
                            }
                        }
                    }
                    mappedDevice
                } else {
                    null
                }
            } finally {
                cursor.close()
                query.release()
            }
        }
    }
}
