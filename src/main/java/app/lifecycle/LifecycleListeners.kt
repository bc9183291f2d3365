/*
 * The listeners the SDK's modules hand out for app, activity and fragment lifecycle events, and
 * the events; ActivityTracker notifies them.
 */
package app.lifecycle

import android.app.Activity
import androidx.fragment.app.Fragment

enum class LifecycleEvent { ON_START, ON_STOP }

enum class ActivityLifecycleEvent { ON_START, ON_STOP }

enum class FragmentLifecycleEvent { ON_START, ON_STOP }

interface AnalyticsListener {
    fun onLifecycleEvent(event: LifecycleEvent)
}

interface ActivityListener {
    fun onActivityEvent(event: ActivityLifecycleEvent, activity: Activity)
}

interface FragmentListener {
    fun onFragmentEvent(event: FragmentLifecycleEvent, fragment: Fragment)
}

/** Passes the fragments' start and stop to the fragment listeners. */
class FragmentCallbacks : androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentStarted(fm: androidx.fragment.app.FragmentManager, f: Fragment) =
        ActivityTracker.notifyFragmentListeners(FragmentLifecycleEvent.ON_START, f)

    override fun onFragmentStopped(fm: androidx.fragment.app.FragmentManager, f: Fragment) =
        ActivityTracker.notifyFragmentListeners(FragmentLifecycleEvent.ON_STOP, f)
}
