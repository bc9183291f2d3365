/*
 * The DAO of AttachmentEntity (ZennonixDB.getAttachmentDao()): the files of a saved feedback.
 */
package statsstore

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import app.util.CoroutineUtils
import java.util.concurrent.Callable

/**
 * Each method hands its body as a Callable to CoroutineUtils.execute with the same database, and
 * each is a suspend function.
 */
class AttachmentDao(db: RoomDatabase) {
    @JvmField
    val database: RoomDatabase = db

    suspend fun insert(feedbackRowId: Int, fileUri: String): Long = CoroutineUtils.execute(database, Callable {
        val values = ContentValues().apply {
            put("feedbackRowId", feedbackRowId)
            put("fileUri", fileUri)
        }
        database.openHelper.writableDatabase.insert("AttachmentEntity", SQLiteDatabase.CONFLICT_ABORT, values)
    })

    /** The file URIs of a feedback, in the order they were added. */
    suspend fun getByFeedbackRowId(feedbackRowId: Int): List<String> = CoroutineUtils.execute(database, Callable {
        val query = SimpleSQLiteQuery("SELECT fileUri FROM AttachmentEntity WHERE feedbackRowId = ? ORDER BY rowId", arrayOf(feedbackRowId))
        // The cursor is closed by use; generateSequence stops at the first null, so the list ends
        // after the last row, or earlier at a row whose fileUri is NULL.
        CoroutineUtils.query(database, query, false).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
    })

    suspend fun deleteByFeedbackRowId(feedbackRowId: Int): Int = CoroutineUtils.execute(database, Callable {
        // Returns how many rows were removed, which is zero when the feedback had no attachments.
        database.openHelper.writableDatabase.delete("AttachmentEntity", "feedbackRowId = ?", arrayOf(feedbackRowId))
    })
}
