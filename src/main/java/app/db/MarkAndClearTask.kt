package app.db

import app.common.withDatabase

internal class MarkAndClearTask(
    private val repository: SessionManager,
    private val key: String,
) {
    suspend operator fun invoke() {
        val database = repository.database
        val record = withDatabase(database, GetByKeyTask(key))
        // A missing key does nothing; isCleared is set before the entity is saved.
        if (record != null) {
            record.isCleared = true
            withDatabase(database, ClearUserInfoTask(record))
        }
    }
}
