package app.listener

import app.core.AppContextHolder
import app.db.SessionApi

/**
 * Null when there is no current session. The cast fails if the session manager is not a
 * SessionApi.
 */
internal suspend fun fetchStoredValue(): String? {
    val sessionManager = AppContextHolder.getSessionManager() as SessionApi
    return sessionManager.loadSession()?.userId
}
