/*
 * Groups ANRStats access for one ZennonixDB: reading rows by row id, saving retry bookkeeping as a
 * batch, and stamping last attempt times. Each operation runs through CoroutineUtils against the
 * same database field.
 */
package app.stats

import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import app.handlers.EntityHandler
import app.pushsync.InsertionAdapter
import app.pushsync.RoomCallable
import app.pushsync.StatsDeleteQuery
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB
import java.util.concurrent.Callable

/**
 * The DAO of ANRStats (ZennonixDB.getAnrDao()). RoomCallable kinds 1 and 2 are its query and
 * insert.
 */
class StatsDaoHolder(
    db: ZennonixDB
) {
    @JvmField
    val database: RoomDatabase = db

    @JvmField
    val insertionAdapter: InsertionAdapter<AnrRecord> =
        InsertionAdapter(
        db, 10)

    @JvmField
    val updateAdapter: EntityHandler<AnrRecord> = EntityHandler(db, 2)

    init {
        StatsDeleteQuery(db, 21)
        StatsDeleteQuery(db, 22)
        StatsDeleteQuery(db, 23)
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun fetchPendingStats(rowIds: ArrayList<Int?>): List<AnrRecord> {
        // One placeholder is added per id. Ids bind from slot 1, and nulls bind as SQL NULL. With
        // no ids the IN list is empty and no slots are bound.
        val sql = StringBuilder("SELECT * FROM ANRStats WHERE rowId IN (")
        appendPlaceholders(sql, rowIds.size)
        val query = RoomSQLiteQuery.acquire(sql.append(")").toString(), rowIds.size)
        rowIds.forEachIndexed { i, id -> if (id == null) query.bindNull(i + 1) else query.bindLong(i + 1, id.toLong()) }
        return CoroutineUtils.execute(database, CancellationSignal(), RoomCallable(1, this, query)) as List<AnrRecord>
    }

    /** Saves the records' retry bookkeeping. */
    suspend fun updateRetryInfo(records: List<AnrRecord>) {
        // Wrapping handleMultiple in a Callable lets CoroutineUtils.execute run the whole list
        // against the holder's database.
        CoroutineUtils.execute(database, Callable { updateAdapter.handleMultiple(records) })
    }

    /**
     * Passes the table name ANRStats to the shared setLastAttempt helper, so the given row ids are
     * matched in that table.
     */
    suspend fun setLastAttemptTime(rowIds: ArrayList<Int?>, timestamp: Long) =
        setLastAttempt(database, "ANRStats", rowIds, timestamp)
}
