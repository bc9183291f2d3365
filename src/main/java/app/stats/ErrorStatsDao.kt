/*
 * The DAO of NonFatalStats (ZennonixDB.getStatsDao()). queryNonFatalRow fetches at most one row for
 * a device, user and first-attempt time whose rowId lies past a given one, letting callers step
 * through matches. RoomCallable (kind 4), DeleteCallable and LongArgCallable read the fields.
 */
package app.stats

import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import app.pushsync.InsertionAdapter
import app.pushsync.StatsDeleteQuery
import app.util.CoroutineUtils
import java.util.concurrent.Callable

class ErrorStatsDao(db: RoomDatabase) {
	@JvmField
	val database: RoomDatabase = db

	@JvmField
	val insertionAdapter = InsertionAdapter<ErrorStatsRecord>(db, 12)

	@JvmField
	val intArgStatement: SharedSQLiteStatement = StatsDeleteQuery(db, 27)

	@JvmField
	val longArgStatement: SharedSQLiteStatement = StatsDeleteQuery(db, 28)

	/** SQLite numbers the named parameters in order of first use: 1 to 4 as bound below. */
	suspend fun queryNonFatalRow(deviceRowId: Int, userRowId: Int, lastCheckedRowId: Int, rollUpTime: Long) : ErrorStatsRecord? {
		val query = RoomSQLiteQuery.acquire("SELECT * FROM NonFatalStats WHERE deviceRowId = :deviceRowId AND userRowId = :userRowId AND firstAttemptTimestamp =:rollUpTime AND rowId > :lastCheckedRowId LIMIT 1", 4)
		query.bindLong(1, deviceRowId.toLong())
		query.bindLong(2, userRowId.toLong())
		query.bindLong(3, rollUpTime)
		query.bindLong(4, lastCheckedRowId.toLong())
		return CoroutineUtils.execute(database, CancellationSignal(), Callable {
			val cursor = CoroutineUtils.query(database, query, false)
			try {
				if (!cursor.moveToFirst()) return@Callable null
				val column = { name: String -> CoroutineUtils.getColumnIndexOrThrow(cursor, name) }
				ErrorStatsRecord(cursor.getLong(column("sessionId")), cursor.getInt(column("deviceRowId")), cursor.getInt(column("userRowId"))).apply {
					rowId = cursor.getInt(column("rowId"))
					nonFatalJson = cursor.getString(column("nonFatalJson"))
					syncFailedCounter = cursor.getInt(column("syncFailedCounter"))
					sessionStartTime = cursor.getLong(column("sessionStartTime"))
					retryCount = cursor.getInt(column("retryCount"))
					firstAttemptTimestamp = cursor.getLong(column("firstAttemptTimestamp"))
					lastAttemptTimestamp = cursor.getLong(column("lastAttemptTimestamp"))
				}
			} finally {
				cursor.close()
				query.release()
			}
		})
	}

	suspend fun markSynced(rowIds: ArrayList<Int?>, timestamp: Long) =
		setLastAttempt(database, "NonFatalStats", rowIds, timestamp)
}
