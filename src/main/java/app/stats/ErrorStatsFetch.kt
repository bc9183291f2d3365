package app.stats

import com.zoho.zennonix.core.ZennonixDB

/**
 * Like errorStatsFetchNext, but with 0 in place of a record's rowId.
 */
suspend fun ZennonixDB.errorStatsFetch(range: StatsRange): ErrorStatsRecord? {
    return getStatsDao().queryNonFatalRow(
        range.deviceRowId,
        range.userRowId,
        0,
        range.timestamp
    )
}
