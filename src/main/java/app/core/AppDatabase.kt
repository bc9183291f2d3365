/*
 * The holder of the SDK's Room database (ZennonixDB), built on first use from the application
 * context, and withDatabase, through which the SDK's parts run their database work.
 */
package app.core

import android.database.SQLException
import androidx.lifecycle.f0_2
import androidx.room.Room
import androidx.room.withTransaction
import com.zoho.zennonix.core.ZennonixDB
import kotlin.coroutines.cancellation.CancellationException

class AppDatabase {
    val zennonixDB: ZennonixDB by lazy {
        Room.databaseBuilder(AppContextHolder.context, ZennonixDB::class.java, "zennonix.db").build()
    }

    suspend fun <T> withTransaction(block: suspend ZennonixDB.() -> T): T =
        zennonixDB.withTransaction { zennonixDB.block() }
}

/** Runs block on the database; null when the database cannot be opened or the work fails in it. */
suspend fun <T> withDatabase(holder: AppDatabase, block: suspend (ZennonixDB) -> T): T? =
    try {
        block(holder.zennonixDB)
    } catch (e: CancellationException) {
        throw e
    } catch (e: SQLException) {
        f0_2.n()
        null
    } catch (e: IllegalStateException) {
        f0_2.n()
        null
    }
