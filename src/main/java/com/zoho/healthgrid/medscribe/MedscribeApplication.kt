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

// joins with #4: import androidx.lifecycle.f0_2

// joins with #4: import core.CoroutineHelper
// joins with #4: import core.ModuleBase
// joins with #4: import core.ModuleType

// joins with #10: import app.feedback.shake.FeedbackHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// joins with #8: import logging.ZennonixLogger

// joins with #4: import app.listener.ModuleLoader

// joins with #4: import registry.AppContextHolder

// joins with #5: import app.db.SessionManager

// joins with #10: import shake.ShakeControllerHolder

// joins with #4: import app.lifecycle.AppLifecycleCallbacks

class MedscribeApplication : Application() {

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
        // joins with #4: // Assigned before the module loops, which read other values through AppContextHolder.
        // joins with #4: AppContextHolder.context = this

        // joins with #4: // Each branch passes a fully qualified class name, so modules are registered by name
        // joins with #4: // rather than by direct reference. A ModuleType without a branch registers nothing.
        // joins with #4: for (moduleType in ModuleType.values()) {
            // joins with #4: when (moduleType) {
                // joins with #4: ModuleType.ANALYTICS      -> ModuleLoader.registerModule("com.zoho.zennonix.analytics.AnalyticsModuleImpl")
                // joins with #4: ModuleType.CRASHES        -> ModuleLoader.registerModule("com.zoho.zennonix.crash.ZennonixCrashTracker")
                // joins with #4: ModuleType.FEEDBACK       -> ModuleLoader.registerModule("com.zoho.zennonix.feedback.ZennonixFeedbackModuleImpl")
                // joins with #4: ModuleType.SCREENRECORDER -> ModuleLoader.registerModule("com.zoho.zennonix.feedback.screenRecord.QuartzModuleImpl")
                // joins with #4: ModuleType.APPUPDATES     -> ModuleLoader.registerModule("com.zoho.zennonix.appupdates.AppUpdateModuleImpl")
                // joins with #4: ModuleType.APPRATING      -> ModuleLoader.registerModule("com.zoho.zennonix.rateus.ZennonixInAppRatings")
                // joins with #4: ModuleType.REMOTECONFIG   -> ModuleLoader.registerModule("com.zoho.zennonix.remoteconfig.RemoteConfigModuleImpl")
                // joins with #4: ModuleType.CROSSPROMOTION -> ModuleLoader.registerModule("com.zoho.zennonix.crosspromotion.ZennonixCrossPromotion")
                // joins with #4: ModuleType.LOG            -> ModuleLoader.registerModule("com.zoho.zennonix.logger.ZennonixLoggerModuleImpl")
                // joins with #4: ModuleType.PUSHNOTIFICATION -> ModuleLoader.registerModule("com.zoho.zennonix.pns.ZennonixPushNotification")
            // joins with #4: }
        // joins with #4: }

        // joins with #4: for (module in ModuleBase.registeredModules) {
            // joins with #4: // One-time global setup, done for the first module only
            // joins with #4: if (!ModuleBase.initialized.getAndSet(true)) {
                // joins with #4: // joins with #5: val clientDetails = AppContextHolder.getDeviceManager()
                // joins with #4: // joins with #5: // Launched without waiting, so the rest of onCreate runs before device setup has
                // joins with #4: // joins with #5: // finished.
                // joins with #4: // joins with #5: CoroutineScope(clientDetails.coroutineContext).launch { clientDetails.deviceSetup() }

                // joins with #4: // joins with #5: val sessionManager = AppContextHolder.getSessionManager() as SessionManager
                // joins with #4: // joins with #5: // The row counter is set up on the IO dispatcher, also without waiting for it.
                // joins with #4: // joins with #5: CoroutineScope(Dispatchers.IO).launch { sessionManager.initRowIdCounter() }

                // joins with #4: val collector = AppContextHolder.statsCollector
                // joins with #4: val listener = AppContextHolder.moduleListener
                // joins with #4: collector.listeners.add(listener)

                // joins with #4: val tracker = AppContextHolder.activityTracker
                // joins with #4: (tracker.context as Application)
                    // joins with #4: .registerActivityLifecycleCallbacks(AppLifecycleCallbacks(tracker))

                // joins with #4: // parseInt throws NumberFormatException when a version string is not a plain
                // joins with #4: // integer, which would end onCreate here.
                // joins with #4: ModuleBase.majorVersion = Integer.parseInt(CoroutineHelper.config().majorVersion())
                // joins with #4: ModuleBase.minorVersion = Integer.parseInt(CoroutineHelper.config().minorVersion())

                // joins with #4: val zennonixRepo = AppContextHolder.getDeviceTrackingState()
                // joins with #4: // A new state is chosen only when the current one is -2. For example, version 1.0
                // joins with #4: // gives 1, version 1.3 gives 4, and major 2 gives -1 whatever the minor.
                // joins with #4: if (zennonixRepo.currentState() == -2) {
                    // joins with #4: zennonixRepo.updateState(
                        // joins with #4: if (ModuleBase.majorVersion != 1) -1
                        // joins with #4: else if (ModuleBase.minorVersion != 0) 4
                        // joins with #4: else 1
                    // joins with #4: )
                // joins with #4: }
            // joins with #4: }
            // joins with #4: module.initialize()
            // joins with #4: ModuleBase.registeredModules.add(module)
        // joins with #4: }

        // joins with #10: if (FeedbackHelper.ready) {
            // joins with #10: // The apply call commits asynchronously, but the preferences' in-memory copy changes
            // joins with #10: // at once, so the read that follows sees false.
            // joins with #10: FeedbackHelper.module.preferences()
                // joins with #10: .edit()
                // joins with #10: .putBoolean("dontShowShakePopUp", false)
                // joins with #10: .apply()
            // joins with #10: FeedbackHelper.module.preferences().getBoolean("dontShowShakePopUp", true)
            // joins with #10: f0_2.n()

            // joins with #10: val shakeController = ShakeControllerHolder.shakeController
            // joins with #10: // Stops shake detection by unregistering the detector. With no sensor manager, nothing
            // joins with #10: // is unregistered.
            // joins with #10: shakeController.sensorManager?.unregisterListener(shakeController.shakeDetector)
            // joins with #10: f0_2.n()
        // joins with #10: }

        // joins with #8: // The logger is enabled with debug mode off.
        // joins with #8: ZennonixLogger.instance.enable(true)
        // joins with #8: ZennonixLogger.debugMode = false
    }
}
