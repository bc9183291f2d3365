package app.lifecycle

import android.app.Activity
import android.content.Context
import androidx.fragment.app.H_2
import java.lang.ref.WeakReference
import app.engagement.ModuleStateHolder
import app.core.AppticsGlobals
import app.core.EventKey
import app.updates.ScopeHolder
import app.sync.SyncManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

class ActivityTracker(
    val app: Context,
    val engagementManager: ModuleStateHolder,
    val moduleUpdates: ScopeHolder,
    val syncManager: SyncManager,
    val debugView: EventKey
) {
    /**
     * Weak, so the tracker does not hold a paused activity in memory; set on resume and cleared on
     * pause.
     */
    var activityRef: WeakReference<Activity>? = null
    var started: Boolean = false
    var visible: Boolean = false
    /**
     * Starts true, so the app counts as backgrounded until the first resume.
     */
    var inBackground: Boolean = true
    val workerDispatcher: CoroutineDispatcher = Dispatchers.IO
    val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main

    companion object {
        @JvmStatic
        fun notifyActivityListeners(state: ActivityLifecycleEvent, activity: Activity) { val listeners = AppticsGlobals.loggerListeners; val size = listeners.size; for (i in 0 until size) listeners[i].onActivityEvent(state, activity) }
        @JvmStatic
        fun notifyLifecycleListeners(event: LifecycleEvent) { val listeners = AppticsGlobals.analyticsListeners; val size = listeners.size; for (i in 0 until size) listeners[i].onLifecycleEvent(event) }
        @JvmStatic
        fun notifyFragmentListeners(event: FragmentLifecycleEvent, fragment: H_2) { val listeners = AppticsGlobals.crashListeners; val size = listeners.size; for (i in 0 until size) listeners[i].onFragmentEvent(event, fragment) }
    }
}
