package app.db

import app.core.withDatabase

internal class MarkAndClearTask(
    private val repository: SessionManager,
    private val key: String,
) {
    suspend operator fun invoke() {
        val database = repository.database
        val record = withDatabase(database, GetByKeyTask(key))
        // A missing key does nothing; the current-user flag is taken off before the entity is saved.
        if (record != null) {
            record.isCurrent = false
            withDatabase(database, UpdateUserInfoTask(record))
        }
    }
}
