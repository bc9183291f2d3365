/*
 * The Room coroutine helpers the SDK's DAO parts call, over Room's own: a read runs on Room's query
 * dispatcher and is cancelled through its signal, a write runs in a transaction; and Room's cursor
 * helpers.
 */
package app.util

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteQuery
import java.util.concurrent.Callable

object CoroutineUtils {
    suspend fun <T> execute(db: RoomDatabase, signal: CancellationSignal, callable: Callable<T>): T =
        CoroutinesRoom.execute(db, false, signal, callable)

    suspend fun <T> execute(db: RoomDatabase, callable: Callable<T>): T =
        CoroutinesRoom.execute(db, true, callable)

    suspend fun <T> withTransaction(db: RoomDatabase, block: suspend () -> T): T = db.withTransaction(block)

    fun query(db: RoomDatabase, query: SupportSQLiteQuery, maybeCopy: Boolean): Cursor =
        androidx.room.util.query(db, query, maybeCopy, null)

    fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int = androidx.room.util.getColumnIndexOrThrow(cursor, name)
}
