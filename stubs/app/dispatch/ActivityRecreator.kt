/*
 * Stand-in (README: Stand-ins): the activity recreator's state that DispatchRunnable reads (the main handler and the reflected activity-thread members; none is resolved here) and its lifecycle callbacks. Nothing that the app's jobs run reaches them.
 */
package app.dispatch

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Method

object ActivityRecreator {
    val mainHandler = Handler(Looper.getMainLooper())
    val relaunchMethod: Method? = null
    val performStopMethod: Method? = null
    val performStopLegacyMethod: Method? = null
    lateinit var tokenField: Field
    lateinit var activityThreadField: Field
}

class RecreateLifecycleCallbacks(val activity: Activity) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
