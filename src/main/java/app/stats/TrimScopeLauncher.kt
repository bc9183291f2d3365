package app.stats

internal class TrimScopeLauncher(
    private val sessionId: Long,
    private val manager: CrashRepository,
) {
    /**
     * The rowId query and the write share one transaction on manager.appDatabase.
     */
    suspend fun run() = manager.appDatabase.withTransaction {
        TrimOldStatsAction(sessionId, manager).run(this)
    }
}
