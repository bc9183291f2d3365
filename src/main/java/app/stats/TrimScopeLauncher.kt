package app.stats

import core.CoroutineHelper

internal class TrimScopeLauncher(
    private val sessionId: Long,
    private val manager: CrashRepository,
) {
    /**
     * The rowId query and the write share one transaction on manager.database.
     */
    suspend fun run() = CoroutineHelper.withTransaction(manager.database) {
        TrimOldStatsAction(sessionId, manager).run(this)
    }
}
