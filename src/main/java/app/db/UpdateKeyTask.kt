package app.db

import com.zoho.zennonix.core.ZennonixDB

internal class UpdateKeyTask(private val key: String, private val value: String?) {
    suspend operator fun invoke(database: ZennonixDB): BatchRecord? {
        // A null value is passed on as an empty string, never as null.
        return database.k().updateValue(key, value ?: "")
    }
}
