package app.listener

import app.core.AppContextHolder
import app.db.BatchStore

/**
 * Null when there is no current session. The cast fails if the session manager is not a
 * BatchStore.
 */
internal suspend fun fetchStoredValue(): String? {
    val sessionManager = AppContextHolder.getSessionManager() as BatchStore
    return sessionManager.getCurrentSession()?.sessionValue
}
