/*
 * Returns the current session's user ID and org ID as a pair, or null when there is no session.
 */
package app.listener

import app.core.AppContextHolder
import app.db.SessionApi

internal suspend fun fetchStoredPair(): Pair<String, String?>? {
    val sessionManager = AppContextHolder.getSessionManager() as SessionApi
    val currentSession = sessionManager.loadSession()
    return currentSession?.let { Pair(first = it.userId, second = it.orgId) }
}
