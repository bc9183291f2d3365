/*
 * Implements the feedback module API as a singleton. initialize() builds the shake controller on
 * the main dispatcher and only then sets FeedbackHelper.isReady. That flag gates
 * getActivityListener, so the shake event handler is returned only after setup has finished.
 * Context, current activity, device metadata and preferences are read from shared holders such as
 * AppContextHolder and ModuleBase rather than being kept here.
 */
package com.zoho.zennonix.feedback

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.f0_2
import app.core.AppContextHolder
import core.ModuleBase
import core.CoroutineHelper
import core.ModuleType
import dependencies.FeedbackDependencies
import feedbackcore.FeedbackModuleApi
import app.feedback.shake.IZADeviceMetaInfo
import app.feedback.shake.FeedbackHelper
import app.feedback.data.FeedbackProvider
import app.feedback.shake.ShakeController
import app.feedback.shake.ShakeDetector
import shake.ShakeControllerHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.lifecycle.ActivityListener
import app.lifecycle.FragmentListener
import sender.FeedbackSender

/**@suppress*/
object ZennonixFeedbackModuleImpl : ModuleBase(), FeedbackModuleApi {

    override fun getModuleType() : ModuleType = ModuleType.FEEDBACK
    override fun initialize() {
        // initShake runs asynchronously, so initialize() returns before isReady is true, and
        // getActivityListener returns null until then.
        CoroutineScope(Dispatchers.Main).launch {  initShake() }
    }

    /** Sets up the shake detection's parts; the detector listens only once the shake handler registers it. */
    private fun initShake() {
        // getContext() reads AppContextHolder.context, so that context must already be set when
        // this coroutine runs.
        ShakeControllerHolder.shakeController = ShakeController(getContext(), ShakeDetector())
        FeedbackHelper.isReady = true
    }


    override fun getDeviceMetaInfo(): IZADeviceMetaInfo {

        // Built fresh on each call. Battery and RAM are read from AppContextHolder.context, and
        // the session start time comes from ModuleBase.
        return IZADeviceMetaInfo(
            f0_2.m(),
            f0_2.l(),
            CoroutineHelper.getBatteryLevel(AppContextHolder.context),
            f0_2.i(),
            CoroutineHelper.getRAMValue(AppContextHolder.context),
            ModuleBase.sessionStartTime
        )
    }


    override fun getSharedPreferences(): SharedPreferences {
        // Saved form state lives in this preference file under "feed_state"; see
        // ZennonixFeedbackViewModel.saveState.
        return getPreferences("feedback_settings")
    }

    override fun getSource(): FeedbackSender {
        return feedbackSender.value
    }

    override fun getContext(): Context {
        return AppContextHolder.context
    }

    override fun getActivityListener(): ActivityListener? {
        // This returns null before initShake has finished, so no shake handler is handed out while
        // the controller is still unset.
        return if (FeedbackHelper.isReady) {
            FeedbackDependencies.shakeEventHandler
        } else null
    }

    fun getConfigType() = CoroutineHelper.config()

    override fun getCurrentActivity(): Activity? {
        return AppContextHolder.activityTracker.activityRef?.get()
    }

    override fun getFragmentListener(): FragmentListener? {
       return null
    }

    fun getLazyProvider(): FeedbackProvider {
        return FeedbackDependencies.feedbackProvider
    }

    fun getNotificationHandler(): Nothing? {
        return null
    }

}
