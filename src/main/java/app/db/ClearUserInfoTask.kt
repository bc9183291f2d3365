package app.db

import com.zoho.zennonix.core.ZennonixDB

internal class ClearUserInfoTask(private val entity: BatchRecord) {
    suspend operator fun invoke(database: ZennonixDB) {
        // MarkAndClearTask sets isCleared on the entity before running this.
        database.k().clearUserInfo(entity)
    }
}
