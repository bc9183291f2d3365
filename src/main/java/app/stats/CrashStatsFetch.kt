package app.stats

import com.zoho.zennonix.core.ZennonixDB

/**
 * Like crashRecordUpdate, but with 0 in place of an entry's deviceRowId.
 */
suspend fun ZennonixDB.crashStatsFetch(range: StatsRange): CrashStatEntry? {
    return d().findStatEntry(
        range.deviceRowId,
        range.userRowId,
        0,
        range.timestamp
    )
}
