/*
 * The zennonix channel's user calls, each run as a coroutine body on the SDK's session manager:
 * set a user's properties, set a user's org, clear a user, and reset the current user.
 */
package app.listener

import app.core.AppContextHolder
import app.core.withDatabase
import app.db.LoadCurrentUserTask
import app.db.MarkAndClearTask
import app.db.SessionApi
import app.db.SessionManager
import app.db.UpdateUserInfoTask
import kotlinx.coroutines.CoroutineScope

internal class UserPropertiesSyncTask(
    private val userId: String,
    private val properties: ZennonixUserProperty,
    continuation: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        (AppContextHolder.getSessionManager() as SessionApi).updateProperties(userId, null, properties)
}

internal class UserOrgSyncTask(private val userId: String, private val orgId: String, continuation: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        (AppContextHolder.getSessionManager() as SessionApi).updateProperties(userId, orgId, null)
}

internal class UserClearTask(private val userId: String, private val orgId: String, continuation: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        MarkAndClearTask(AppContextHolder.getSessionManager() as SessionManager, userId)()
}

/** Takes the current-user flag off the current user, so that no user is current. */
internal class UserResetTask(kind: Int, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val sessionManager = AppContextHolder.getSessionManager() as SessionManager
        val current = LoadCurrentUserTask(sessionManager)() ?: return
        current.isCurrent = false
        withDatabase(sessionManager.database, UpdateUserInfoTask(current))
    }
}
