/*
 * Runs CurrentUserInfoQuery against the session manager's database to fetch the current user's
 * record.
 */
package app.db

import app.core.withDatabase

internal class LoadCurrentUserTask(private val repository: SessionManager) {
    suspend operator fun invoke(): BatchRecord? {
        return withDatabase(repository.database, CurrentUserInfoQuery())
    }
}
