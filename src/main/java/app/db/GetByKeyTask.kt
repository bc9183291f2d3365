/*
 * Looks up the record stored under key. As a suspend function type, it can be passed straight to
 * withDatabase.
 */
package app.db

import com.zoho.zennonix.core.ZennonixDB

internal class GetByKeyTask(private val key: String) : suspend (ZennonixDB) -> BatchRecord? {
    override suspend fun invoke(database: ZennonixDB): BatchRecord? {
        return database.getUserDao().getByKey(key)
    }
}
