package app.db

import com.zoho.zennonix.core.ZennonixDB

internal class GetByKeyTask(private val key: String) {
    suspend operator fun invoke(database: ZennonixDB): BatchRecord? {
        // Callers treat a null result as no record stored for key.
        return database.k().getByKey(key)
    }
}
