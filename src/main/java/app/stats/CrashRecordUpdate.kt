/*
 * Fetches the next crash stat entry for the range, keyed by the rowId and first-attempt timestamp
 * of the entry held in the Ref.
 */
package app.stats

import com.zoho.zennonix.core.ZennonixDB
import kotlin.jvm.internal.Ref

suspend fun ZennonixDB.crashStatsFetchNext(
    elementRef: Ref.ObjectRef<CrashStatEntry?>,
    range: StatsRange
): CrashStatEntry? {

    elementRef.element?.let {
        return getCrashDao().findStatEntry(
            range.deviceRowId,
            range.userRowId,
            it.rowId,
            it.firstAttemptTimestamp
        )
    }

    // An empty Ref returns null without querying.
    return null
}
