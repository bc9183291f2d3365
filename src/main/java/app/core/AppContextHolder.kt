/*
 * The analytics SDK's service locator: the application context, set when the app starts, and the
 * SDK's shared parts, each made on first use.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import app.auth.AuthProtocol
import app.engagement.EngagementRepository
import app.db.SessionManager
import app.deviceinfo.DeviceManager
import app.deviceinfo.DeviceTrackingState
import app.jwt.JwtManager
import app.lifecycle.ActivityTracker
import app.network.NetworkClient
import app.stats.CrashHandler
import app.stats.CrashRepository
import app.stats.CrashStep
import app.sync.SyncManager
import app.updates.ScopeHolder
import core.CoroutineHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import logs.ConfigStore
import updates.UpdateRequestHandler
import sender.AppticsCommunicator

object AppContextHolder {
    lateinit var context: Context

    val activityTracker by lazy {
        ActivityTracker(context, engagementRepository.value, ScopeHolder(Dispatchers.IO), SyncManager(), DebugViewImpl(devices, authProtocol))
    }

    /** The SDK's one database holder. */
    val appDatabase by lazy { AppDatabase() }

    private val trackingState by lazy { DeviceTrackingState(context) }

    fun getDeviceTrackingState(): DeviceTrackingState = trackingState

    /** The client of the SDK backend at the settings' baseUrl. */
    val networkClient by lazy { NetworkClient { CoroutineHelper.config().value("baseUrl") } }

    private val devices by lazy { DeviceManager(context, appDatabase, networkClient) }

    fun getDeviceManager(): DeviceManager = devices

    private val sessions by lazy {
        SessionManager(context, networkClient, appDatabase, JwtManager(networkClient, appDatabase), devices)
    }

    /** The session manager (app.db.SessionManager, a SessionApi). */
    fun getSessionManager(): Any = sessions

    val authProtocol by lazy { AuthProtocol(networkClient, appDatabase, JwtManager(networkClient, appDatabase)) }

    val engagementRepository = lazy { EngagementRepository(context, appDatabase, devices, sessions, authProtocol) }

    val configHolder = lazy { ConfigStore(context) }

    /** The stats sync StatsSyncWorker runs. */
    val statsSyncer by lazy { SyncManager() }

    /** Feedback events (ObserveFeedbackEventsLambda). */
    val sharedFlow = MutableSharedFlow<Any?>()

    val crashRepository = lazy { CrashRepository(context, appDatabase, devices, sessions, authProtocol, trackingState) }

    /** The uncaught-exception handler; the process's default from its first use. */
    val statsCollector by lazy { CrashHandler().apply { install() } }

    /** The SDK's own crash step: the pending engagements are stored and sent before the process ends. */
    val moduleListener = CrashStep { engagementRepository.value.flush() }

    /** The app-update module's update check; this app has none (nothing calls the module's checks). */
    fun requestHandler(): UpdateRequestHandler = TODO("no update check in this app")

    val feedbackSender = lazy { AppticsCommunicator(context, appDatabase) }

    /** The SDK's own preferences. */
    fun prefs(): SharedPreferences = context.getSharedPreferences("zennonix_sdk", Context.MODE_PRIVATE)
}
