/*
 * Turns per-activity Android callbacks into app-level start and stop events, using the flags on
 * ActivityTracker. The first resume after a stop refreshes module updates and syncs modules. It
 * also records the session start, network type and connectivity, sends ON_START, and starts the
 * debug view job when connected. Pause sets inBackground, and after 500 ms, if no resume has
 * cleared it, it sends ON_STOP, resets the session time, cancels the debug job and flushes
 * engagement. Every resume and pause also notifies the activity listeners.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.f0_2
import java.lang.ref.WeakReference
import core.CoroutineHelper
import core.ModuleBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppLifecycleCallbacks(val tracker: ActivityTracker) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The cast throws for activities that are not FragmentActivity; the catch skips fragment
        // tracking for them.
        try {
            val fm = (activity as FragmentActivity).supportFragmentManager
            // Registers the fragment callbacks with the fragment manager, for its child fragments too
            fm.registerFragmentLifecycleCallbacks(FragmentCallbacks(), true)
        } catch (e: Exception) {
            f0_2.n()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        tracker.inBackground = true
        // Checked again after a short delay
        CoroutineScope(tracker.mainDispatcher).launch {
            delay(500)
            if (tracker.inBackground) {
                // When visible is still false, an ON_START is sent and started is set true, so the
                // stop branch below always runs next and listeners get a start before the stop.
                if (!tracker.visible) {
                    ActivityTracker.notifyLifecycleListeners(LifecycleEvent.ON_START)
                    tracker.started = true
                }
                if (tracker.started) {
                    tracker.started = false
                    ActivityTracker.notifyLifecycleListeners(LifecycleEvent.ON_STOP)
                    ModuleBase.sessionStartTime = 0L
                    val debugView = tracker.debugView
                    f0_2.n()
                    debugView.job?.cancel()
                    debugView.job = null
                    tracker.engagementManager.flush()
                    f0_2.u()
                }
            }
        }
        ActivityTracker.notifyActivityListeners(ActivityLifecycleEvent.ON_STOP, activity)
        // Cleared before the delayed check runs; onActivityResumed sets it again.
        tracker.activityRef = null
    }

    override fun onActivityResumed(activity: Activity) {
        tracker.activityRef = WeakReference(activity)
        tracker.inBackground = false
        // Only the first resume after a stop, or the first ever, runs the session-start block;
        // later resumes only notify the activity listeners.
        val wasStarted = tracker.started
        tracker.started = true
        if (!wasStarted) {
            CoroutineScope(tracker.workerDispatcher).launch {
                tracker.moduleUpdates.refresh(false)
                withContext(Dispatchers.IO) { tracker.syncManager.syncModules() }
            }
            ModuleBase.sessionStartTime = System.currentTimeMillis()
            ModuleBase.networkType = CoroutineHelper.networkTypeOf(activity)
            tracker.visible = true
            ModuleBase.isConnected = CoroutineHelper.checkConnected(activity)
            ActivityTracker.notifyLifecycleListeners(LifecycleEvent.ON_START)
            val debugView = tracker.debugView
            if (!ModuleBase.isConnected) {
                f0_2.n()
            } else {
                debugView.job = CoroutineScope(Dispatchers.IO).launch { debugView.start() }
            }
        }
        ActivityTracker.notifyActivityListeners(ActivityLifecycleEvent.ON_START, activity)
    }

    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
