/*
 * Holds the shared lifecycle state that AppLifecycleCallbacks reads and writes, along with the
 * dispatchers it launches work on. It also passes events to the listener lists kept in ModuleBase.
 */
package app.lifecycle

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import app.engagement.EngagementRepository
import core.ModuleBase
import app.core.DebugViewImpl
import app.updates.ScopeHolder
import app.sync.SyncManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

class ActivityTracker(
    val app: Context,
    val engagementManager: EngagementRepository,
    val moduleUpdates: ScopeHolder,
    val syncManager: SyncManager,
    val debugView: DebugViewImpl
) {
    /**
     * Weak reference to the activity that is currently resumed. It is set on resume and cleared on
     * pause, so the tracker does not keep a finished activity alive.
     */
    var activityRef: WeakReference<Activity>? = null
    var started: Boolean = false
    var visible: Boolean = false
    /**
     * Starts as true. Pause sets it and resume clears it, and the delayed check on pause reads it
     * still being true as the app having gone to the background.
     */
    var inBackground: Boolean = true
    val workerDispatcher: CoroutineDispatcher = Dispatchers.IO
    val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main

    companion object {
        @JvmStatic
        fun notifyActivityListeners(state: ActivityLifecycleEvent, activity: Activity) { val listeners = ModuleBase.activityListeners; val size = listeners.size; for (i in 0 until size) listeners[i].onActivityEvent(state, activity) }
        @JvmStatic
        fun notifyLifecycleListeners(event: LifecycleEvent) { val listeners = ModuleBase.analyticsListeners; val size = listeners.size; for (i in 0 until size) listeners[i].onLifecycleEvent(event) }
        @JvmStatic
        fun notifyFragmentListeners(event: FragmentLifecycleEvent, fragment: Fragment) { val listeners = ModuleBase.fragmentListeners; val size = listeners.size; for (i in 0 until size) listeners[i].onFragmentEvent(event, fragment) }
    }
}
