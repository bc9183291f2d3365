/*
 * Performs the same DAO update as UpdateKeyTask, but as a plain operator, with null values stored
 * as empty strings.
 */
package app.db

import com.zoho.zennonix.core.ZennonixDB

internal class UpdateValueTask(private val key: String, private val value: String?) {
    suspend operator fun invoke(database: ZennonixDB): BatchRecord? {
        return database.getUserDao().updateValue(key, value ?: "")
    }
}
