/*
 * Deletes crash stats rows for the given ids by running a DeleteCrashStatsCallable over the crash
 * DAO through CoroutineUtils.
 */
package app.stats

import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

internal class DeleteCrashStatsLambda (
    private val ids: List<Int>
) : suspend (ZennonixDB) -> Unit {
    override suspend fun invoke(db: ZennonixDB) {
        val dao = db.getCrashDao()
        val block = DeleteCrashStatsCallable(dao, ids, 2)

        CoroutineUtils.execute(dao.database, block)
    }

}
