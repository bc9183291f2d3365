package com.zoho.zennonix.feedback

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.f0_2
import appcontext.AppContextHolder
import core.AppticsGlobals
import core.CoroutineHelper
import core.ModuleType
import dependencies.FeedbackDependencies
import feedbackcore.ActivityTracker
import feedbackcore.DeviceStatusInfo
import app.feedback.shake.FeedbackHelper
import feedbackcore.FeedbackProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.lifecycle.ActivityListener
import app.lifecycle.CrashListener
import sender.FeedbackSender

/**@suppress*/
object ZennonixFeedbackModuleImpl : AppticsGlobals(), ActivityTracker {

    override fun moduleType() : ModuleType = ModuleType.IN_APP_FEEDBACK
    override fun initModule() {
        // initShake runs later on the main thread, so initModule returns before shake detection is
        // set up.
        CoroutineScope(Dispatchers.Main).launch {  initShake() }
    }


    override fun getDeviceMetaInfo(): DeviceStatusInfo {

        return DeviceStatusInfo(
            f0_2.m(),
            f0_2.l(),
            CoroutineHelper.getBatteryLevel(AppContextHolder.applicationContext),
            f0_2.i(),
            CoroutineHelper.getRamInfo(AppContextHolder.applicationContext),
            AppticsGlobals.sessionStartTime
        )
    }


    override fun getSharedPreferences(): SharedPreferences {
        // Saved form state lives in this preference file under "feed_state"; see
        // ZennonixFeedbackViewModel.saveState.
        return getPreferences("feedback_settings")
    }

    override fun getSource(): FeedbackSender {
        // The stored value must be a FeedbackSender; anything else makes this cast throw
        // ClassCastException.
        return zennonixDeviceMetaInfo.value as FeedbackSender
    }

    override fun getContext(): Context {
        return AppContextHolder.applicationContext
    }

    override fun getActivityListener(): ActivityListener? {
        // Until FeedbackHelper.isReady is true no listener is returned, so activity events do not
        // reach the shake handler.
        return if (FeedbackHelper.isReady) {
            FeedbackDependencies.shakeEventHandler
        } else null
    }

    fun getConfigType() = AppContextHolder.configType

    override fun getCurrentActivity(): Activity? {
        return AppContextHolder.activityTracker.activityReference?.get()
    }

    override fun getCrashListener(): CrashListener? {
       return null
    }

    fun getLazyProvider(): FeedbackProvider {
        return FeedbackDependencies.feedbackProvider
    }

    override fun getNotificationHandler(): Nothing? {
        return null
    }

}
