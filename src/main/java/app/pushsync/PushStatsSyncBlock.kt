/*
 * Settles an uploaded stats batch from the response flag: when isSuccess is true the given rows
 * are deleted, otherwise they are kept and their pending-sync count grows.
 */
package app.pushsync

import com.zoho.zennonix.core.ZennonixDB

import app.util.CoroutineUtils
import app.network.NetworkResponse

/**
 * If [response] succeeded, deletes the stats rows [ids]; otherwise marks them as pending sync again.
 */
internal suspend fun pushStatsSyncBlock(
    database: ZennonixDB,
    response: NetworkResponse,
    ids: List<Int>
) {
    database.getPnDao().run {
        if (response.isSuccess)
            CoroutineUtils.withTransaction(db) { delete(ids) }
        else  CoroutineUtils.withTransaction(db) {
            // Each branch runs in its own transaction, and raising the count by one instead of
            // deleting keeps the rows for another attempt.
            updateSyncPending(
                ids,
                increaseCountBy = 1
            )
        }
    }
}
