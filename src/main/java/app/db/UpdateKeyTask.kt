/*
 * Writes value under key through the user DAO, storing an empty string when value is null, and
 * returns the DAO's record.
 */
package app.db

import com.zoho.zennonix.core.ZennonixDB

internal class UpdateKeyTask(private val key: String, private val value: String?) : suspend (ZennonixDB) -> BatchRecord? {
    override suspend fun invoke(database: ZennonixDB): BatchRecord? {
        return database.getUserDao().updateValue(key, value ?: "")
    }
}
