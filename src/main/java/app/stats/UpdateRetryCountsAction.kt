/*
 * Builds one UPDATE that lowers retryCount by one, never below zero, and sets lastAttemptTimestamp
 * from manager.retryTimestamp for each listed rowId, then runs it in its own transaction and
 * returns the stats DAO.
 */
package app.stats

import androidx.lifecycle.f0_2
import com.zoho.zennonix.core.ZennonixDB
import androidx.room.util.appendPlaceholders
import core.ModuleBase
import java.util.Objects

internal class UpdateRetryCountsAction(
    private val rowIds: ArrayList<Int?>,
    private val manager: CrashRepository,
) {
    suspend operator fun invoke(db: ZennonixDB): ErrorStatsDao {
        val dao = db.getStatsDao()
        val timestamp = manager.retryTimestamp.get()
        val database = dao.database
        database.assertNotSuspendingTransaction()
        val builder = StringBuilder()
        builder.append("UPDATE NonFatalStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp =?  WHERE rowId IN (")
        // Adds one placeholder per list entry, so three rowIds give IN (?,?,?) and are bound as
        // parameters 2 to 4.
        appendPlaceholders(builder, rowIds.size)
        val statement = database.compileStatement(builder.append(")").toString())
        statement.bindLong(1, timestamp)
        // Row id arguments start after the timestamp argument.
        var index = 2
        for (rowId in rowIds) {
            // A null id binds SQL NULL, which IN never matches, so that entry updates no row.
            if (rowId == null) {
                statement.bindNull(index)
            } else {
                statement.bindLong(index, rowId.toLong())
            }
            index++
        }
        // Success is marked only after executeUpdateDelete returns, so if it throws,
        // endTransaction in finally ends the transaction without committing.
        database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        Objects.toString(rowIds)
        ModuleBase.registeredModules
        f0_2.n()
        return dao
    }
}
