/*
 * Deletes the rows that reached five attempts: kind 1 EngagementStats, 2 CrashStats, any other
 * NonFatalStats. dao is the table's DAO, whose database runs the statement.
 */
package app.purge

import androidx.room.RoomDatabase
import app.engagement.EngagementDao
import app.pushsync.StatsDeleteQuery
import app.stats.CrashStatsDao
import app.stats.ErrorStatsDao
import java.util.concurrent.Callable

class DaoPurgeAction(private val dao: Any, private val kind: Int) : Callable<Unit> {
    override fun call() {
        val database: RoomDatabase = when (kind) {
            1 -> (dao as EngagementDao).database
            2 -> (dao as CrashStatsDao).database
            else -> (dao as ErrorStatsDao).database
        }
        val statement = StatsDeleteQuery(database, when (kind) { 1 -> 18; 2 -> 26; else -> 29 })
        val compiled = statement.acquire()
        database.beginTransaction()
        try {
            compiled.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            statement.release(compiled)
        }
    }
}
