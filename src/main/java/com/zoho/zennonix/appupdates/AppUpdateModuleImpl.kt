package com.zoho.zennonix.appupdates

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build

import androidx.lifecycle.LiveData
import androidx.lifecycle.f0_2

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

import app.core.AppContextHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import core.ModuleBase
import core.ModuleType
import modules.ModuleUtils

import org.json.JSONObject

import updates.AppUpdateModule
import updates.UpdateStats

import zennonix.appupdate.AppUpdateAnalyticsEvent
import zennonix.appupdate.awaitUpdateListener
import zennonix.appupdate.awaitUpdateState

/**
 * The `AppUpdateModuleImpl` class is an implementation of the App Update module.
 */
internal object AppUpdateModuleImpl : ModuleBase(), AppUpdateModule {

    override fun getModuleType(): ModuleType = ModuleType.APPUPDATES

    override fun initialize() {
    }

    /**
     * Built on first use, so AppContextHolder.context must already be available when the update
     * manager is first requested.
     */
    private val appUpdateManager by lazy {
        AppUpdateManagerFactory.create(AppContextHolder.context)
    }

    /**
     * Retrieves the app id.
     *
     * @return The app id.
     */
    val appId: String
        get() = ModuleUtils.getAppId(AppContextHolder.context)

    /**
     * Retrieves the package name of the installer of this application.
     *
     * @return The installer package name.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getInstallerPackageName(): String? {
        // getInstallSourceInfo exists only from API 30 (R), so older versions use
        // getInstallerPackageName. Both throw NameNotFoundException if the package is unknown.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AppContextHolder.context.packageManager.getInstallSourceInfo(AppContextHolder.context.packageName).installingPackageName
        } else {
            AppContextHolder.context.packageManager.getInstallerPackageName(AppContextHolder.context.packageName)
        }
    }

    /**
     * Retrieves the update manager instance.
     *
     * @return The update manager instance.
     */
    override fun getUpdateManager(): AppUpdateManager = appUpdateManager

    /**
     * The SharedPreferences of this module.
     */
    val sharedPreferences: SharedPreferences by lazy {
        // Kept in its own "app_update_settings" file, apart from the analytics module's
        // preferences.
        getPreferences("app_update_settings")
    }

    /**
     * Parsed update alert data object
     */
    var alertData: ZennonixAppUpdateAlertData? = null

    /**
     * Retrieves the current SDK version.
     *
     * @return The current SDK version.
     */
    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT

    /**
     * Loads the update alert data on the main thread, where the lifecycle is observed; null when
     * there is no update.
     */
    suspend fun fetchAlertData(): ZennonixAppUpdateAlertData? {
        // The lifecycle is read on the caller's thread before switching dispatchers, so the
        // request uses the lifecycle held at call time.
        val currentLifecycle = lifecycle
        return withContext(Dispatchers.Main) {
            awaitUpdateListener(currentLifecycle) as ZennonixAppUpdateAlertData?
        }
    }

    /**
     * Loads the update information on the main thread.
     */
    suspend fun fetchUpdateInfo(): JSONObject? {
        val currentLifecycle = lifecycle
        return withContext(Dispatchers.Main) {
            awaitUpdateState(currentLifecycle) as JSONObject?
        }
    }

    /**
     * Retrieves the lifecycle held by the request handler.
     *
     * @return The lifecycle held by the request handler.
     */
    val lifecycle: LiveData<*>
        get() = AppContextHolder.requestHandler().lifecycle

    /**
     * Fetches the latest update available.
     *
     * @return The latest update data or null if not available.
     */
    suspend fun fetchLatestUpdate(): JSONObject? {
        val module = getModuleType()
        val requestHandler = AppContextHolder.requestHandler()
        // When offline, null is returned without making a request; otherwise the fetch runs on the
        // IO dispatcher.
        return if (!ModuleUtils.isConnected(requestHandler.networkState)) {
            null
        } else withContext(Dispatchers.IO) {
            requestHandler.fetchUpdate(module)
        }
    }

    /**
     * Checks if Google Play Services is available on the device.
     *
     * @return `true` if Play Services are available, `false` otherwise.
     */
    fun isPlayServicesAvailable(context: Context): Boolean {
        // Checks against the minimum Play Services version this client library needs. Any result
        // other than SUCCESS, such as missing, outdated or disabled, gives false.
        val result = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
        return result == ConnectionResult.SUCCESS
    }

    /**
     * Reports an update event for the update with the given id.
     *
     * @param updateId The id of the update.
     * @param stats The update stats associated with the event.
     */
    fun reportUpdateEvent(updateId: String, stats: UpdateStats) {
        val statsKey = stats.key
        val sessionStartTime = ModuleBase.sessionStartTime
        // The report time is wall-clock milliseconds taken when the event is built, separate from
        // the session start.
        val reportedTime = System.currentTimeMillis()
        val updateStats = AppUpdateAnalyticsEvent(statsKey, updateId, sessionStartTime, reportedTime)

        updateStats.networkStatus = f0_2.l()
        updateStats.edge = f0_2.i()
        engagementManagerLazy.value.enqueue(updateStats)
    }

    /**
     * This module registers no activity, fragment or app lifecycle listeners.
     */
    fun getActivityLifecycleListener(): Nothing? {
        return null
    }

    fun getFragmentLifecycleListener(): Nothing? {
        return null
    }

    fun getAppLifecycleListener(): Nothing? {
        return null
    }
}
