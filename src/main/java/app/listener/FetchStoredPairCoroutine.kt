package app.listener

import app.core.AppContextHolder
import app.db.BatchStore

internal suspend fun fetchStoredPair(): Pair<String, String?>? {
    val sessionManager = AppContextHolder.getSessionManager() as BatchStore
    val currentSession = sessionManager.getCurrentSession()
    // Null without a current session, and the second value may itself be null.
    return currentSession?.let { Pair(first = it.sessionValue, second = it.secondaryValue) }
}
