/*
 * The DAO of ZennonixUserInfo (ZennonixDB.getUserDao()). TransactionCallable (insert, update),
 * StatementCallable (the two shared statements) and DaoQueryCallable (one row) are its parts; the
 * Java ones read these fields directly.
 */
package app.db

import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import app.handlers.EntityHandler
import app.pushsync.InsertionAdapter
import app.util.CoroutineUtils

class DaoHolder(db: RoomDatabase) {
    @JvmField
    val database: RoomDatabase = db

    @JvmField
    val insertionAdapter = InsertionAdapter<BatchRecord>(db, 13)

    @JvmField
    val entityHandler = EntityHandler<BatchRecord>(db, 3)

    /** Takes the current-user flag off every row, before another row is made current. */
    @JvmField
    val clearCurrentStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "UPDATE ZennonixUserInfo SET isCurrent = 0"
    }

    /** Deletes every user row. */
    @JvmField
    val deleteAllStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(db) {
        override fun createQuery() = "DELETE FROM ZennonixUserInfo"
    }

    suspend fun getByKey(userId: String): BatchRecord? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ZennonixUserInfo WHERE userId = ? LIMIT 1", 1)
        query.bindString(1, userId)
        return CoroutineUtils.execute(database, CancellationSignal(), DaoQueryCallable(this, query, 0))
    }

    /** The row of userId with orgId set on it, for the caller to save; null when userId has no row. */
    suspend fun updateValue(userId: String, orgId: String): BatchRecord? =
        getByKey(userId)?.apply { this.orgId = orgId }

    /** Inserts the row as the only current one; returns its row id. */
    suspend fun insertCurrent(record: BatchRecord): Long = CoroutineUtils.withTransaction(database) {
        StatementCallable(this, 0).call()
        TransactionCallable(this, record, 0).call() as Long
    }

    /** Saves the row as the only current one. */
    suspend fun updateCurrent(record: BatchRecord) {
        CoroutineUtils.withTransaction(database) {
            StatementCallable(this, 0).call()
            TransactionCallable(this, record, 1).call()
        }
    }

    /** Saves the row's values (found by its rowId). */
    suspend fun updateUserInfo(record: BatchRecord) {
        CoroutineUtils.execute(database, TransactionCallable(this, record, 1))
    }
}
