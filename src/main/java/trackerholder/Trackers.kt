/*
 * Turns activity and fragment lifecycle events into screen records. ON_START notes the start time
 * and opens an entry in ScreenTimerTracker, and any other event ends that screen once.
 */
package trackerholder

import android.app.Activity
import androidx.fragment.app.Fragment
import app.analytics.ScreenEventStore
import app.analytics.ScreenTimerTracker
import app.lifecycle.ActivityLifecycleEvent
import app.lifecycle.ActivityListener
import app.lifecycle.FragmentListener
import app.lifecycle.FragmentLifecycleEvent

/** The automatic screen trackers: an activity or fragment is a screen from its start to its stop. */
object Trackers {
    /**
     * The weak keys drop the entries whose activity or fragment has been garbage-collected.
     */
    private val started = java.util.WeakHashMap<Any, Long>()

    private fun start(screen: Any) {
        val now = System.currentTimeMillis()
        started[screen] = now
        // Entries are keyed by their start millisecond, so two screens that start in the same
        // millisecond keep only the later one.
        ScreenTimerTracker.screenEntries[now] = ScreenEventStore.createEntry(screen.javaClass.simpleName, now)
        ScreenTimerTracker.currentScreen = screen.javaClass.simpleName
    }

    private fun stop(screen: Any) {
        // remove returns a start time only on the first event after a start, so repeated non-start
        // events end a screen only once.
        started.remove(screen)?.let(ScreenTimerTracker::endScreen)
    }

    val activityTracker = object : ActivityListener {
        override fun onActivityEvent(event: ActivityLifecycleEvent, activity: Activity) =
            if (event == ActivityLifecycleEvent.ON_START) start(activity) else stop(activity)
    }

    val fragmentTracker = object : FragmentListener {
        override fun onFragmentEvent(event: FragmentLifecycleEvent, fragment: Fragment) =
            if (event == FragmentLifecycleEvent.ON_START) start(fragment) else stop(fragment)
    }
}
