package app.stats

import android.os.CancellationSignal
import app.util.CoroutineUtils
import app.util.SqlUtils
import com.zoho.zennonix.core.ZennonixDB

internal class CrashStatsByRowIdsLambda(
    private val rowIds: ArrayList<Int?>
) : suspend (ZennonixDB) -> Any? {
    override suspend fun invoke(db: ZennonixDB): Any? {

        val dao = db.d()
        val builder = StringBuilder()
        builder.append("SELECT * FROM CrashStats WHERE rowId IN (")
        val size = rowIds.size
        SqlUtils.appendPlaceholders(builder, size)
        // The argument count matches the placeholders appended above, one per entry in rowIds.
        val statement = androidx.room.y_2.m(size, builder.append(")").toString())
        rowIds.forEachIndexed { index, value ->
            val bindIndex = index + 1
            if(value == null) statement.S(bindIndex) else  statement.w(bindIndex, value.toLong())
        }
        val queryContext = CancellationSignal()
        val block = TimeoutTask(dao, statement, 2)

        val result = CoroutineUtils.query(dao.database, queryContext, block)
        return result
    }

}
