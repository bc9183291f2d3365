/*
 * The base of the analytics SDK's module objects, and in its companion the SDK's process-wide
 * state: the registered modules, the lifecycle listeners they hand out, the config version and the
 * foreground session.
 */
package core

import android.content.Context
import android.content.SharedPreferences
import app.core.AppContextHolder
import app.lifecycle.ActivityListener
import app.lifecycle.AnalyticsListener
import app.lifecycle.FragmentListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

abstract class ModuleBase {

    abstract fun getModuleType(): ModuleType

    /** Starts the module; the application calls it once for each registered module. */
    abstract fun initialize()

    /** Listeners the module hands out; ModuleLoader adds them to the lists below. */
    open fun getAnalyticsListener(): AnalyticsListener? = null

    open fun getActivityListener(): ActivityListener? = null

    open fun getFragmentListener(): FragmentListener? = null

    open fun getContext(): Context = AppContextHolder.context

    /** The engagement repository, shared by the modules. */
    val engagementManagerLazy get() = AppContextHolder.engagementRepository

    /** The remote logger's store, shared by the modules. */
    val configStore get() = AppContextHolder.configHolder

    /** The feedback sender, shared by the modules. */
    val feedbackSender get() = AppContextHolder.feedbackSender

    fun getPreferences(name: String): SharedPreferences = getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    companion object {
        @JvmField val registeredModules: MutableList<ModuleBase> = CopyOnWriteArrayList()
        @JvmField val analyticsListeners: MutableList<AnalyticsListener> = CopyOnWriteArrayList()
        @JvmField val activityListeners: MutableList<ActivityListener> = CopyOnWriteArrayList()
        @JvmField val fragmentListeners: MutableList<FragmentListener> = CopyOnWriteArrayList()

        /** Set by the first module through the start loop, which does the one-time setup. */
        @JvmField val initialized = AtomicBoolean(false)
        @JvmField var majorVersion = 0
        @JvmField var minorVersion = 0

        /** When the current foreground session started; 0 while none runs. */
        @JvmField var sessionStartTime = 0L
        @JvmField var networkType = CoroutineHelper.NETWORK_NONE
        @JvmField var isConnected = false

        /** The app's package details, read when the stats sync starts the SDK (StatsSyncWorker). */
        @JvmField var appDetails: Any? = null

        /** Engagements go to the backend's debug path (DebugViewImpl sets it). */
        @JvmField var isDebug = false

        /** How often a log sink sends its lines, in milliseconds. */
        @JvmField var defaultDelay = 30_000L

        /** Events are marked as sandbox events. */
        @JvmField var sandbox = false
    }
}
