package app.stats

import com.zoho.zennonix.core.ZennonixDB

/**
 * Like crashStatsFetchNext, but with 0 in place of an entry's rowId.
 */
suspend fun ZennonixDB.crashStatsFetch(range: StatsRange): CrashStatEntry? {
    return getCrashDao().findStatEntry(
        range.deviceRowId,
        range.userRowId,
        0,
        range.timestamp
    )
}
