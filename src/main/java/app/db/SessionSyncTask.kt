/*
 * Syncs a user key and value into storage and makes that user current. UpdateKeyTask first writes
 * the value and hands back any stored record. A null record leads to inserting a new current
 * record. A record already current is updated in place. Any other record is switched to current
 * with updateCurrent. When a listener is given, each branch merges its properties into the record
 * before saving. Each branch then calls refreshToken with the row id; the flag is true only when
 * the current user changed or was created.
 */
package app.db

import app.common.createSessionId
import app.core.withDatabase
import app.listener.ZennonixUserProperty

internal class SessionSyncTask(
    private val repository: SessionManager,
    private val listener: ZennonixUserProperty?,
    private val userKey: String,
    private val userValue: String?,
) {
    suspend operator fun invoke() {
        val database = repository.database
        val cachedInfo = withDatabase(database, UpdateKeyTask(userKey, userValue))
        // Null means no record is stored for userKey; otherwise branch on isCurrent.
        if (cachedInfo == null) {
            // No stored record yet: insert a new one and use its row id
            val record = BatchRecord(
                userKey,
                repository.context.createSessionId(),
                true,
            ).apply {
                // A null userValue is stored as an empty orgId, matching what UpdateKeyTask
                // writes.
                orgId = userValue ?: ""
                if (listener != null) {
                    properties = repository.mergeProperties(null, listener)
                }
            }

            // A null row id skips both the cached row id and the token refresh.
            val rowId = withDatabase(database) { it.getUserDao().insertCurrent(record) }
            if (rowId != null) {
                repository.currentUserRowId.set(rowId.toInt())
                repository.refreshToken(rowId.toInt(), true)
            }
        } else if (cachedInfo.isCurrent) {
            if (listener != null) {
                cachedInfo.properties = repository.mergeProperties(cachedInfo, listener)
            }
            withDatabase(database, UpdateUserInfoTask(cachedInfo))
            // currentUserRowId is left alone here because this row is already the current one.
            repository.refreshToken(cachedInfo.rowId, false)
        } else {
            cachedInfo.isCurrent = true
            if (listener != null) {
                cachedInfo.properties = repository.mergeProperties(cachedInfo, listener)
            }
            withDatabase(database) { it.getUserDao().updateCurrent(cachedInfo) }
            // The cache now points at the reactivated row before its token refresh.
            repository.currentUserRowId.set(cachedInfo.rowId)
            repository.refreshToken(cachedInfo.rowId, true)
        }
    }
}
