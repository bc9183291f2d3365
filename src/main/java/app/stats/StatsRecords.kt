/*
 * Rows of the ANR, crash and non-fatal tables: the report as JSON, the device and user rows it was
 * recorded for (-1 for no user) and the upload bookkeeping shared by all stats tables.
 */
package app.stats

class AnrRecord(val timeStamp: Long, val deviceRowId: Int, val userRowId: Int) {
    var rowId = 0
    var anrJson = ""
    var syncFailedCounter = 0
    var sessionStartTime = 0L
    var retryCount = 0
    var firstAttemptTimestamp = 0L
    var lastAttemptTimestamp = 0L
}

class CrashStatEntry(val deviceRowId: Int, val userRowId: Int) {
    var rowId = 0
    var crashJson = ""
    var syncFailedCounter = 0
    var sessionStartTime = 0L
    var retryCount = 0
    var firstAttemptTimestamp = 0L
    var lastAttemptTimestamp = 0L
}

class ErrorStatsRecord(val sessionId: Long, val deviceRowId: Int, val userRowId: Int) {
    var rowId = 0
    var nonFatalJson = ""
    var syncFailedCounter = 0
    var sessionStartTime = 0L
    var retryCount = 0
    var firstAttemptTimestamp = 0L
    var lastAttemptTimestamp = 0L
}
