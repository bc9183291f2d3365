/*
 * Returns the user DAO's getByKey result for key and makes no other call.
 */
package app.db

import com.zoho.zennonix.core.ZennonixDB

internal class DeleteByKeyTask(private val key: String) {
    suspend operator fun invoke(database: ZennonixDB): BatchRecord? {
        return database.getUserDao().getByKey(key)
    }
}
