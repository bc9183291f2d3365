/*
 * The crash and non-fatal reports on their way to the backend: each is stored as a row, and the
 * stored rows are sent in batches (same device, user and first attempt time); a batch the backend
 * took is deleted, a failed one counted. The previous run's ANR goes through StatsRepository. And
 * the uncaught-exception handler whose steps store a crash.
 */
package app.stats

import android.content.Context
import android.content.SharedPreferences
import android.os.CancellationSignal
import app.auth.AuthProtocol
import app.core.AppContextHolder
import app.core.AppDatabase
import app.core.withDatabase
import app.db.SessionManager
import app.deviceinfo.DeviceManager
import app.deviceinfo.DeviceTrackingState
import app.deviceinfo.ZennonixDeviceInfo
import app.util.CoroutineUtils
import com.zoho.zennonix.analytics.AnalyticsModuleImpl
import core.CoroutineHelper
import java.util.Calendar
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.json.JSONArray
import org.json.JSONObject
import repository.CrashDataSource

class CrashRepository internal constructor(
    val context: Context,
    val appDatabase: AppDatabase,
    val deviceManager: DeviceManager,
    internal val sessionManager: SessionManager,
    internal val authProtocol: AuthProtocol,
    val deviceTrackingState: DeviceTrackingState
) : CrashDataSource {
    val preferences: SharedPreferences = AppContextHolder.prefs()
    val crashMutex = Mutex()
    val errorMutex = Mutex()
    val statsMutex = Mutex()
    val workContext: CoroutineContext = Dispatchers.IO

    /** Rows whose sync failed this many times are purged. */
    val maxSyncFailures = 5

    /** The non-fatals kept per session; older ones are trimmed. */
    val keepCount = 10

    /** The lastAttemptTimestamp of the crash and the non-fatal batch being sent, put back when it fails offline. */
    val flushTimestamp = AtomicLong(0)
    val retryTimestamp = AtomicLong(0)

    internal val anrStats = StatsRepository(context, appDatabase, deviceManager, deviceTrackingState, authProtocol, sessionManager)

    override suspend fun saveAnrStats(timestamp: Long, json: JSONObject) = anrStats.saveAnrStats(timestamp, json)

    /** Stores the non-fatal with its session, then sends the stored ones. */
    suspend fun sendNonFatal(sessionStartTime: Long, json: JSONObject) {
        lockedStatsSend(sessionStartTime, json)
        errorSyncLock()
    }

    /** Stores the crash (whatever the tracking state, without the user) and sends it now. */
    fun sendCrash(json: JSONObject) {
        CoroutineScope(workContext).launch { statsSend(json, true, true, false) }
    }

    suspend fun flushPending() = AnalyticsModuleImpl.flushPending()

    fun buildPayload(events: JSONArray, deviceInfo: ZennonixDeviceInfo): ByteArray =
        CoroutineHelper.compressPayload(context, JSONObject().put("meta", deviceInfo.toJsonOrNull()).put("exceptiondetails", events).toString())

    /** Counts one more attempt on the rows of kind [mode] (1 crashes, 2 non-fatals); the first row's attempts. */
    @Suppress("UNCHECKED_CAST")
    internal suspend fun loadAttemptInfo(mode: Int, rowIds: ArrayList<Int?>): RetryInfo? = withDatabase(appDatabase) { db ->
        val first = if (mode == 1) {
            (CrashStatsByRowIdsLambda(rowIds)(db) as List<CrashStatEntry>).firstOrNull()?.run { RetryInfo(retryCount, firstAttemptTimestamp, lastAttemptTimestamp) }
        } else {
            CoroutineUtils.execute(db, CancellationSignal(), Callable { fetchNonFatalStats(db, rowIds) })
                .firstOrNull()?.run { RetryInfo(retryCount, firstAttemptTimestamp, lastAttemptTimestamp) }
        } ?: return@withDatabase null
        (if (mode == 1) flushTimestamp else retryTimestamp).set(first.lastAttemptTimestamp!!)
        // A row's first attempt sets its start time; later ones only count.
        val now = System.currentTimeMillis()
        val table = if (mode == 1) "CrashStats" else "NonFatalStats"
        CoroutineUtils.execute(db, RowsStatement(db, "UPDATE $table SET firstAttemptTimestamp = CASE WHEN retryCount = 0 THEN ? ELSE firstAttemptTimestamp END, retryCount = retryCount + 1", rowIds, now))
        RetryInfo(first.retryCount!! + 1, if (first.retryCount == 0) now else first.firstAttemptTimestamp, first.lastAttemptTimestamp)
    }

    /** Purges the rows past their limits, then sends the stored crashes batch by batch. */
    suspend fun syncCrashStats() {
        val cutoff = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }
        val batches = withDatabase(appDatabase) { it.crashStatsCleanup(this, cutoff); it.crashStatsGroupQuery() } ?: return
        for (range in batches) {
            val rows = ArrayList<CrashStatEntry>()
            val row = Ref.ObjectRef<CrashStatEntry?>()
            row.element = withDatabase(appDatabase) { it.crashStatsFetch(range) }
            while (row.element != null) {
                rows += row.element!!
                row.element = withDatabase(appDatabase) { it.crashStatsFetchNext(row, range) }
            }
            if (rows.isEmpty()) continue
            val ids = rows.mapTo(ArrayList<Int?>()) { it.rowId }
            val events = JSONArray().apply { rows.forEach { put(JSONObject(it.crashJson)) } }
            val response = EngagementDispatchLambda(false, this, range.deviceRowId, range.userRowId, 1, ids, events)()
            withDatabase(appDatabase) { cleanupSentStats(response, ids, it) }
        }
    }

    /** As syncCrashStats, for the stored non-fatals. */
    suspend fun syncErrorStats() {
        val cutoff = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }
        val batches = withDatabase(appDatabase) { it.errorStatsCleanup(this, cutoff); NonFatalStatsGroupLambda()(it) } ?: return
        for (range in batches) {
            val rows = ArrayList<ErrorStatsRecord>()
            val row = Ref.ObjectRef<ErrorStatsRecord?>()
            row.element = withDatabase(appDatabase) { it.errorStatsFetch(range) }
            while (row.element != null) {
                rows += row.element!!
                row.element = withDatabase(appDatabase) { it.errorStatsFetchNext(row, range) }
            }
            if (rows.isEmpty()) continue
            val ids = rows.mapTo(ArrayList<Int?>()) { it.rowId }
            val events = JSONArray().apply { rows.forEach { put(JSONObject(it.nonFatalJson)) } }
            val response = EngagementDispatchLambda(false, this, range.deviceRowId, range.userRowId, 2, ids, events)()
            withDatabase(appDatabase) { cleanupFailedStats(response, ids, it) }
        }
    }
}

/** One step the crash handler runs on an uncaught exception. */
fun interface CrashStep {
    suspend fun onCrash(t: Throwable)
}

/** The process's uncaught-exception handler: it runs its steps, then hands on (UncaughtExceptionLambda.kt). */
class CrashHandler : Thread.UncaughtExceptionHandler {
    val mutex = Mutex()
    val listeners = CopyOnWriteArraySet<CrashStep>()

    /** The handler this one replaced. */
    @Volatile var defaultHandler: Thread.UncaughtExceptionHandler? = null

    override fun uncaughtException(t: Thread, e: Throwable) = runBlocking { handleUncaught(t, e) }

    fun install() {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current !== this) {
            defaultHandler = current
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }
}
