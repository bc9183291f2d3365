/*
 * Loads the CrashStats rows whose rowId is in the given list. It builds an IN clause with one
 * placeholder per list entry, binds the ids, and runs the query through CoroutineUtils on the
 * crash DAO's database with a fresh CancellationSignal.
 */
package app.stats

import android.os.CancellationSignal
import app.util.CoroutineUtils
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import com.zoho.zennonix.core.ZennonixDB

internal class CrashStatsByRowIdsLambda(
    private val rowIds: ArrayList<Int?>
) : suspend (ZennonixDB) -> Any? {
    override suspend fun invoke(db: ZennonixDB): Any? {

        val dao = db.getCrashDao()
        val builder = StringBuilder()
        builder.append("SELECT * FROM CrashStats WHERE rowId IN (")
        val size = rowIds.size
        // With three ids the SQL ends in "IN (?,?,?)" and the statement gets three bind slots. An
        // empty list leaves "IN ()" with no slots.
        appendPlaceholders(builder, size)
        val statement = RoomSQLiteQuery.acquire(builder.append(")").toString(), size)
        rowIds.forEachIndexed { index, value ->
            val bindIndex = index + 1
            // Bind slots are 1-based, so list position 0 fills slot 1. A null entry binds SQL
            // NULL, which an IN test never matches.
            if(value == null) statement.bindNull(bindIndex) else  statement.bindLong(bindIndex, value.toLong())
        }
        val queryContext = CancellationSignal()
        val block = StatsQueryCallable(dao, statement, 2)

        return CoroutineUtils.execute(dao.database, queryContext, block)
    }

}
