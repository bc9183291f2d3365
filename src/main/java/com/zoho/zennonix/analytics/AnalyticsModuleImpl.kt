package com.zoho.zennonix.analytics

import android.content.Context
import android.content.SharedPreferences

import analyticsapi.AnalyticsModule
import analyticsapi.AnalyticsSettings

import di.Dependencies

import events.Engagement
import events.EngagementManager
import events.EngagementManagerImpl

import lifecyclelisteners.ActivityLifecycleListener
import lifecyclelisteners.AppLifecycleListener
import lifecyclelisteners.FragmentLifecycleListener

import modules.BaseModule
import modules.ModuleType

import trackerholder.Trackers

/**
 * Analytics module object; engagements go through the lazily created engagement manager, and
 * trackers are handed out only when enabled.
 */
internal object AnalyticsModuleImpl : BaseModule(), AnalyticsModule {

    override fun getModuleType(): ModuleType {
        return ModuleType.ANALYTICS
    }

    override fun getEngagementManager(): EngagementManager? {
        return engagementManagerLazy.value
    }

    /**
     * Activity tracking is opt-in via AnalyticsSettings.trackActivities; when it is off, null is
     * returned and no tracker is handed out.
     */
    override fun getActivityLifecycleListener(): ActivityLifecycleListener? {
        return if (AnalyticsSettings.trackActivities) {
            Trackers.activityTracker
        } else {
            null
        }
    }

    override fun getFragmentLifecycleListener(): FragmentLifecycleListener? {
        return if (AnalyticsSettings.trackFragments) {
            Trackers.fragmentTracker
        } else {
            null
        }
    }

    override fun getAppLifecycleListener(): AppLifecycleListener? {
        return null
    }

    override fun getModulePreferences(): SharedPreferences? {
        return getPreferences("analytics_settings")
    }

    override fun getContext(): Context {
        return Dependencies.context()
    }

    override fun getModuleVersion(): Int {
        return 0
    }

    override fun onInit() {
    }

    /**
     * The cast requires engagementManagerLazy to hold an EngagementManagerImpl. Otherwise it
     * throws ClassCastException. flushPending() flushes this same instance.
     */
    override fun trackEngagement(engagement: Engagement) {
        (engagementManagerLazy.value as EngagementManagerImpl).enqueue(engagement)
    }

    suspend fun flushPending() {
        (engagementManagerLazy.value as EngagementManagerImpl).flush()
    }
}
