package app.db

import com.zoho.zennonix.core.ZennonixDB

internal class UpdateUserInfoTask(private val entity: BatchRecord) : suspend (ZennonixDB) -> Unit {
    override suspend fun invoke(database: ZennonixDB) {
        // MarkAndClearTask takes the current-user flag off the entity before running this.
        database.getUserDao().updateUserInfo(entity)
    }
}
