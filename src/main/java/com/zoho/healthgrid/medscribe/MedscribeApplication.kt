/*
 * Sets up process-wide state when the application starts. It records the start time, resets the
 * SSO status fields and publishes itself through AppContextHolder. It then registers one
 * implementation class name per ModuleType and initializes each registered module. The first
 * module through the loop also triggers one-time setup: device setup and a session row counter on
 * background coroutines, a stats listener, activity lifecycle callbacks, and version numbers
 * parsed from config that pick a tracking state. Last, it adjusts shake feedback when
 * FeedbackHelper is ready and turns the logger on.
 */
package com.zoho.healthgrid.medscribe

import android.app.Application

import androidx.work.Configuration

import androidx.lifecycle.f0_2

import core.CoroutineHelper
import core.ModuleBase
import core.ModuleType

import app.feedback.shake.FeedbackHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import logging.ZennonixLogger

import app.listener.ModuleLoader
import app.listener.TrackingState

import app.core.AppContextHolder

import app.db.SessionManager
import app.db.RowIdCounterTask

import shake.ShakeControllerHolder

import app.lifecycle.AppLifecycleCallbacks

class MedscribeApplication : Application(), Configuration.Provider {

    /** WorkManager starts on first use with this configuration (the feedback upload is queued there). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /**
     * These fields live for the whole process and can be read without an application instance.
     */
    companion object {
        /** Whether SSO has been initialized; reset on every launch. */
        @JvmField var ssoInitialized = false

        /** Message describing the current SSO initialization state. */
        @JvmField var ssoInitMessage: String? = null

        /** Time at which the application was created. */
        @JvmField var startTimeMillis: Long = 0L
    }

    override fun onCreate() {
        super.onCreate()
        // Wall-clock time, not elapsed-since-boot time.
        startTimeMillis = System.currentTimeMillis()
        // Reset on every fresh launch
        ssoInitialized = false
        // Reset with the other SSO field; the SSO handler replaces it as initialization goes on.
        ssoInitMessage = "SSO not yet initialized – call ZohoSSOHandler.initialize() from Flutter"
        // Assigned before the module loops, which read other values through AppContextHolder.
        AppContextHolder.context = this

        // Each branch passes a fully qualified class name, so modules are registered by name
        // rather than by direct reference. A ModuleType without a branch registers nothing.
        for (moduleType in ModuleType.values()) {
            when (moduleType) {
                ModuleType.ANALYTICS      -> ModuleLoader.registerModule("com.zoho.zennonix.analytics.AnalyticsModuleImpl")
                ModuleType.CRASHES        -> ModuleLoader.registerModule("com.zoho.zennonix.crash.ZennonixCrashTracker")
                ModuleType.FEEDBACK       -> ModuleLoader.registerModule("com.zoho.zennonix.feedback.ZennonixFeedbackModuleImpl")
                ModuleType.SCREENRECORDER -> ModuleLoader.registerModule("com.zoho.zennonix.feedback.screenRecord.QuartzModuleImpl")
                ModuleType.APPUPDATES     -> ModuleLoader.registerModule("com.zoho.zennonix.appupdates.AppUpdateModuleImpl")
                ModuleType.APPRATING      -> ModuleLoader.registerModule("com.zoho.zennonix.rateus.ZennonixInAppRatings")
                ModuleType.REMOTECONFIG   -> ModuleLoader.registerModule("com.zoho.zennonix.remoteconfig.RemoteConfigModuleImpl")
                ModuleType.CROSSPROMOTION -> ModuleLoader.registerModule("com.zoho.zennonix.crosspromotion.ZennonixCrossPromotion")
                ModuleType.LOG            -> ModuleLoader.registerModule("com.zoho.zennonix.logger.ZennonixLoggerModuleImpl")
                ModuleType.PUSHNOTIFICATION -> ModuleLoader.registerModule("com.zoho.zennonix.pns.ZennonixPushNotification")
            }
        }

        for (module in ModuleBase.registeredModules) {
            // One-time global setup, done for the first module only
            if (!ModuleBase.initialized.getAndSet(true)) {
                val deviceManager = AppContextHolder.getDeviceManager()
                // Launched without waiting, so the rest of onCreate runs before device setup has
                // finished.
                CoroutineScope(deviceManager.coroutineContext).launch { deviceManager.deviceSetup() }

                val sessionManager = AppContextHolder.getSessionManager() as SessionManager
                // The row counter is set up on the IO dispatcher, also without waiting for it.
                CoroutineScope(Dispatchers.IO).launch { RowIdCounterTask(sessionManager)() }

                val collector = AppContextHolder.statsCollector
                val listener = AppContextHolder.moduleListener
                collector.listeners.add(listener)

                val tracker = AppContextHolder.activityTracker
                (tracker.app as Application)
                    .registerActivityLifecycleCallbacks(AppLifecycleCallbacks(tracker))

                // parseInt throws NumberFormatException when a version string is not a plain
                // integer, which would end onCreate here.
                ModuleBase.majorVersion = Integer.parseInt(CoroutineHelper.config().majorVersion())
                ModuleBase.minorVersion = Integer.parseInt(CoroutineHelper.config().minorVersion())

                val trackingState = AppContextHolder.getDeviceTrackingState()
                // A new state is chosen only when the current one is -2. For example, version 1.0
                // gives 1, version 1.3 gives 4, and major 2 gives -1 whatever the minor.
                if (trackingState.currentState() == -2) {
                    trackingState.updateState(
                        if (ModuleBase.majorVersion != 1) TrackingState.NO_TRACKING.value
                        else if (ModuleBase.minorVersion != 0) TrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII.value
                        else TrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII.value
                    )
                }
            }
            module.initialize()
        }

        if (FeedbackHelper.isReady) {
            // The apply call commits asynchronously, but the preferences' in-memory copy changes
            // at once, so the read that follows sees false.
            FeedbackHelper.module.getSharedPreferences()
                .edit()
                .putBoolean("dontShowShakePopUp", false)
                .apply()
            FeedbackHelper.module.getSharedPreferences().getBoolean("dontShowShakePopUp", true)
            f0_2.n()

            val shakeController = ShakeControllerHolder.shakeController
            // Stops shake detection by unregistering the detector. With no sensor manager, nothing
            // is unregistered.
            shakeController.sensorManager?.unregisterListener(shakeController.shakeDetector)
            f0_2.n()
        }

        // The logger is enabled with debug mode off.
        ZennonixLogger.instance.enable(true)
        ZennonixLogger.debugMode = false
    }
}
