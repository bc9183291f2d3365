/*
 * Analytics module singleton. It reports its module type, returns the shared engagement manager,
 * and returns the activity and fragment trackers only while the matching AnalyticsSettings flags
 * are on. Engagement stats are queued through trackEngagement and sent on by the suspending
 * flushPending.
 */
package com.zoho.zennonix.analytics

import android.content.Context
import android.content.SharedPreferences

import analyticsapi.AnalyticsModule
import analyticsapi.AnalyticsSettings

import app.core.AppContextHolder

import app.engagement.EngagementRepository
import app.engagement.StatsSerializable

import app.lifecycle.ActivityListener
import app.lifecycle.AnalyticsListener
import app.lifecycle.FragmentListener

import core.ModuleBase
import core.ModuleType

import trackerholder.Trackers

internal object AnalyticsModuleImpl : ModuleBase(), AnalyticsModule {

    override fun getModuleType(): ModuleType {
        return ModuleType.ANALYTICS
    }

    override fun getEngagementManager(): EngagementRepository? {
        return engagementManagerLazy.value
    }

    override fun getActivityListener(): ActivityListener? {
        // The flag is read on every call, so a later change to AnalyticsSettings.trackActivities
        // affects the next caller. False yields null, which means no activity listener.
        return if (AnalyticsSettings.trackActivities) {
            Trackers.activityTracker
        } else {
            null
        }
    }

    override fun getFragmentListener(): FragmentListener? {
        // The flag is read on every call in the same way; false yields null.
        return if (AnalyticsSettings.trackFragments) {
            Trackers.fragmentTracker
        } else {
            null
        }
    }

    override fun getAnalyticsListener(): AnalyticsListener? {
        return null
    }

    fun getModulePreferences(): SharedPreferences {
        // Each call asks ModuleBase for the preferences file named analytics_settings.
        return getPreferences("analytics_settings")
    }

    override fun getContext(): Context {
        return AppContextHolder.context
    }

    /** The theme of the module's dialogs; 0 keeps the activity's. */
    fun getDialogTheme(): Int = 0

    fun getModuleVersion(): Int {
        return 0
    }

    override fun initialize() {
    }

    /**
     * flushPending() flushes this same instance.
     */
    override fun trackEngagement(engagement: StatsSerializable) {
        engagementManagerLazy.value.enqueue(engagement)
    }

    /**
     * Suspends until the engagement manager's flush returns, so it must be called from a
     * coroutine.
     */
    suspend fun flushPending() {
        engagementManagerLazy.value.flush()
    }
}
