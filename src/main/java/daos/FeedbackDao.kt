/*
 * The DAO of FeedbackEntity (ZennonixDB.getFeedbackDao()): a saved feedback waiting to be sent.
 */
package daos

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import app.util.CoroutineUtils
import java.util.concurrent.Callable

/** One FeedbackEntity row: the feedback's JSON, the account fields and the log texts. */
class FeedbackEntity(
    val rowId: Int, val feedInfoJson: String, val userMail: String?, val accountName: String?,
    val guestMail: String?, val systemLogs: String?, val diagnosticLogs: String?
)

class FeedbackDao(db: RoomDatabase) {
    @JvmField
    val database: RoomDatabase = db

    /** Inserts the row (rowId left to the table) and returns its row id. */
    suspend fun insert(entity: FeedbackEntity): Long = CoroutineUtils.execute(database, Callable {
        val values = ContentValues().apply {
            put("feedInfoJson", entity.feedInfoJson)
            put("userMail", entity.userMail)
            put("accountName", entity.accountName)
            put("guestMail", entity.guestMail)
            put("systemLogs", entity.systemLogs)
            put("diagnosticLogs", entity.diagnosticLogs)
        }
        database.openHelper.writableDatabase.insert("FeedbackEntity", SQLiteDatabase.CONFLICT_ABORT, values)
    })

    suspend fun get(rowId: Int): FeedbackEntity? = CoroutineUtils.execute(database, Callable {
        val query = SimpleSQLiteQuery("SELECT * FROM FeedbackEntity WHERE rowId = ?", arrayOf(rowId))
        CoroutineUtils.query(database, query, false).use { c ->
            if (!c.moveToFirst()) null
            else FeedbackEntity(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6))
        }
    })

    suspend fun delete(rowId: Int): Int = CoroutineUtils.execute(database, Callable {
        database.openHelper.writableDatabase.delete("FeedbackEntity", "rowId = ?", arrayOf(rowId))
    })
}
