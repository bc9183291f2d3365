/*
 * Caches the loaded session's row id in currentUserRowId, or -1 without a session.
 */
package app.db

internal class RowIdCounterTask(private val repository: SessionManager) {
    suspend operator fun invoke() {
        repository.currentUserRowId.set(repository.loadSession()?.rowId ?: -1)
    }
}
