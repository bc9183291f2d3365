/*
 * The DAO of EngagementStats (ZennonixDB.getEngagementDao()). StatsWriteTask, StatsStatementTask,
 * StatsTimestampTask and LongArgCallable (kind 1) run its adapters and shared statements, reading
 * these fields directly.
 */
package app.engagement

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import app.handlers.EntityHandler
import app.pushsync.InsertionAdapter
import app.pushsync.StatsDeleteQuery

/**
 * Each adapter and statement is built once against the same database and then reused; a
 * SharedSQLiteStatement keeps one compiled statement, which is acquired and released around each
 * use.
 */
class EngagementDao(db: RoomDatabase) {
    @JvmField
    val database: RoomDatabase = db

    @JvmField
    val insertionAdapter = InsertionAdapter<EngagementStats>(db, 8)

    @JvmField
    val updateAdapter = EntityHandler<EngagementStats>(db, 0)

    /**
     * The number passed to each StatsDeleteQuery is all that tells these statements apart, so
     * giving two fields the same number makes them run the same statement.
     */
    @JvmField
    val incrementSyncFailedStatement: SharedSQLiteStatement = StatsDeleteQuery(db, 14)

    @JvmField
    val deleteByRowIdStatement: SharedSQLiteStatement = StatsDeleteQuery(db, 15)

    @JvmField
    val deleteFailedStatement: SharedSQLiteStatement = StatsDeleteQuery(db, 16)

    @JvmField
    val longArgStatement: SharedSQLiteStatement = StatsDeleteQuery(db, 17)

    @JvmField
    val undoAttemptStatement: SharedSQLiteStatement = StatsDeleteQuery(db, 19)

    @JvmField
    val setLastAttemptStatement: SharedSQLiteStatement = StatsDeleteQuery(db, 20)
}
