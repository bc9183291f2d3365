/*
 * The DAO of PNStats (ZennonixDB.getPnDao()). DeleteCallable and LongArgCallable (kind 0),
 * RowIdsCallable and RoomCallable (kind 0) are its statements and query.
 */
package app.pushsync

import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import app.util.CoroutineUtils

class StatsDatabase(db: RoomDatabase) {
    @JvmField
    val database: RoomDatabase = db

    /** The database, as the push-stats functions name it. */
    val db get() = database

    @JvmField
    val intArgStatement: SharedSQLiteStatement = StatsDeleteQuery(db, 0)

    @JvmField
    val longArgStatement: SharedSQLiteStatement = StatsDeleteQuery(db, 1)

    suspend fun deleteOldStats(timestamp: Long) {
        CoroutineUtils.execute(database, LongArgCallable(0, timestamp, this))
    }

    /** Deletes the rows whose upload failed at least syncFailedCounter times. */
    suspend fun delete(syncFailedCounter: Int) {
        CoroutineUtils.execute(database, DeleteCallable(syncFailedCounter, 0, this))
    }

    suspend fun delete(rowIds: List<Int>) {
        CoroutineUtils.execute(database, RowIdsCallable(this, rowIds, 0))
    }

    /** Counts one more failed upload for each row (the statement adds 1; callers pass 1). */
    suspend fun updateSyncPending(rowIds: List<Int>, increaseCountBy: Int) {
        CoroutineUtils.execute(database, RowIdsCallable(this, rowIds, 1))
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun getNotifications(query: RoomSQLiteQuery): List<NotificationRecord> =
        CoroutineUtils.execute(database, CancellationSignal(), RoomCallable(0, this, query)) as List<NotificationRecord>
}
