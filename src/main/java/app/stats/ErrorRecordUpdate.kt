/*
 * Fetches the next non-fatal stats row for the range, keyed by the rowId and first-attempt
 * timestamp of the record held in the Ref.
 */
package app.stats

import com.zoho.zennonix.core.ZennonixDB
import kotlin.jvm.internal.Ref

suspend fun ZennonixDB.errorStatsFetchNext(
    elementRef: Ref.ObjectRef<ErrorStatsRecord?>,
    range: StatsRange
): ErrorStatsRecord? {

    elementRef.element?.let {
        return getStatsDao().queryNonFatalRow(
            range.deviceRowId,
            range.userRowId,
            it.rowId,
            it.firstAttemptTimestamp
        )
    }

    // An empty Ref returns null without querying.
    return null
}
