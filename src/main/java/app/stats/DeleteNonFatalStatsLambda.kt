/*
 * Deletes non-fatal stats rows for the given ids by running a DeleteNonFatalStatsCallable over the
 * stats DAO through CoroutineUtils.
 */
package app.stats

import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

internal class DeleteNonFatalStatsLambda (
    private val ids: List<Int>
) : suspend (ZennonixDB) -> Unit {
    override suspend fun invoke(db: ZennonixDB) {
        val dao = db.getStatsDao()
        val block = DeleteNonFatalStatsCallable(dao, ids, 3)

        CoroutineUtils.execute(dao.database, block)
    }

}
