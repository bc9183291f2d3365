/*
 * An entity's column values in the order of its table in TABLE_COLUMNS (rowId first), and their
 * binding to a statement: the one mapping the insert and update adapters share.
 */
package dbsupport

import androidx.sqlite.db.SupportSQLiteStatement
import app.db.BatchRecord
import app.deviceinfo.ZennonixDeviceInfo
import app.engagement.EngagementStats
import app.stats.AnrRecord
import app.stats.CrashStatEntry
import app.stats.ErrorStatsRecord
import auth.MappedDeviceAuth

/**
 * The branch is chosen by the entity's runtime class, and each list's order must match the column
 * order that columnNames gives, because bindRow binds value n at parameter n+1. Any other type
 * throws IllegalArgumentException naming its class.
 */
fun rowValues(entity: Any): List<Any?> = when (entity) {
    is BatchRecord -> with(entity) { listOf(rowId, userId, sessionId, orgId, isCurrent, isValid, properties) }
    is ZennonixDeviceInfo -> with(entity) {
        listOf(rowId, uuid, model, deviceType, appVersionName, appVersionCode, serviceProvider, timeZone, ram, rom,
            osVersion, screenWidth, screenHeight, zennonixAppVersionId, zennonixAppReleaseVersionId, zennonixPlatformId,
            zennonixFrameworkId, zennonixAaid, zennonixApid, zennonixMapId, zennonixRsaKey, timestamp, retryCount,
            deviceTypeId, timeZoneId, modelId, deviceId, appVersionDeviceId, osVersionId, isValid, isSyncPending,
            isActive, osType)
    }
    is EngagementStats -> with(entity) {
        listOf(rowId, deviceRowId, userRowId, statsJson, syncFailedCounter, sessionStartTime, retryCount,
            firstAttemptTimestamp, lastAttemptTimestamp)
    }
    is ErrorStatsRecord -> with(entity) {
        listOf(rowId, deviceRowId, userRowId, sessionId, nonFatalJson, syncFailedCounter, sessionStartTime, retryCount,
            firstAttemptTimestamp, lastAttemptTimestamp)
    }
    is CrashStatEntry -> with(entity) {
        listOf(rowId, deviceRowId, userRowId, crashJson, syncFailedCounter, sessionStartTime, retryCount,
            firstAttemptTimestamp, lastAttemptTimestamp)
    }
    is AnrRecord -> with(entity) {
        listOf(rowId, deviceRowId, userRowId, timeStamp, anrJson, syncFailedCounter, sessionStartTime, retryCount,
            firstAttemptTimestamp, lastAttemptTimestamp)
    }
    is MappedDeviceAuth -> with(entity) {
        // The first value is the literal 0 rather than a field of the entity. mappedUserIds
        // becomes one comma-joined string, so ["a", "b"] is stored as "a,b".
        listOf(0, mappedDeviceId, authToken, fetchedTimeInMillis, isAnonymous, anonymousIdTime, mappedIdForRefresh,
            mappedUserIds.joinToString(","))
    }
    else -> throw IllegalArgumentException("no table for ${entity.javaClass.name}")
}

/** Binds values at 1, 2, ...; booleans as 0/1. */
fun SupportSQLiteStatement.bindRow(values: List<Any?>) {
    // SQLite parameters are 1-based, so a list of 9 values fills parameters 1 to 9. Doubles and
    // floats fall under Number and are truncated by toLong, so 2.7 is bound as 2. Any other object
    // is bound as its toString().
    values.forEachIndexed { i, value ->
        when (value) {
            null -> bindNull(i + 1)
            is Boolean -> bindLong(i + 1, if (value) 1 else 0)
            is Number -> bindLong(i + 1, value.toLong())
            else -> bindString(i + 1, value.toString())
        }
    }
}

/**
 * getValue throws NoSuchElementException for a table missing from TABLE_COLUMNS; the names come
 * back in table order, the order rowValues follows.
 */
internal fun columnNames(table: String): List<String> = TABLE_COLUMNS.getValue(table).map { it.first }
