/*
 * Checks how the application starts its modules and sets the device tracking state, then follows
 * lifecycle events into a module of the tests' own. The first test starts the application again
 * with restart, once per case. Each restart changes the config version and the stored tracking
 * preference before onCreate runs. The second test registers ProbeModule, launches through Host
 * and reads ProbeModule.events as the app goes to the foreground and then to the background.
 */
package com.zoho.healthgrid.medscribe

import android.app.Activity
import app.core.AppContextHolder
import app.lifecycle.ActivityLifecycleEvent
import app.lifecycle.ActivityListener
import app.lifecycle.AnalyticsListener
import app.lifecycle.LifecycleEvent
import app.listener.ModuleLoader
import com.zoho.zennonix.analytics.AnalyticsModuleImpl
import com.zoho.zennonix.crash.ZennonixCrashTracker
import core.CoroutineHelper
import core.ModuleBase
import core.ModuleType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A module object of the tests' own, whose listeners record the lifecycle events they get. */
object ProbeModule : ModuleBase() {
    /**
     * The list lives in an object, so it lasts as long as the JVM. The "app" and "activity"
     * prefixes tell the two listeners' entries apart.
     */
    val events = mutableListOf<String>()
    private val appListener = object : AnalyticsListener {
        override fun onLifecycleEvent(event: LifecycleEvent) { events += "app $event" }
    }
    private val activityListener = object : ActivityListener {
        override fun onActivityEvent(event: ActivityLifecycleEvent, activity: Activity) { events += "activity $event" }
    }

    override fun getModuleType() = ModuleType.ANALYTICS
    override fun initialize() {}
    override fun getAnalyticsListener() = appListener
    override fun getActivityListener() = activityListener
}

/** Starts the application again, with the config version and stored tracking state given. */
fun restart(major: String, minor: String, stored: Int?) {
    val app = RuntimeEnvironment.getApplication() as MedscribeApplication
    // The flag is reset before onCreate below, so the start runs again as it would the first time.
    ModuleBase.initialized.set(false)
    CoroutineHelper.config().values.setProperty("majorVersion", major)
    CoroutineHelper.config().values.setProperty("minorVersion", minor)
    // clear() drops a trackingState left by an earlier restart, so a null stored value means
    // nothing is stored. commit() writes it before onCreate reads it.
    val tracking = app.getSharedPreferences("zennonix_tracking", 0).edit().clear()
    if (stored != null) tracking.putInt("trackingState", stored)
    tracking.commit()
    app.onCreate()
}

@RunWith(RobolectricTestRunner::class)
class ModuleStartTest {
    @Test
    fun modulesStartOnceAndAnUnsetTrackingStateFollowsTheConfigVersion() {
        val modules = ModuleBase.registeredModules.toList()
        assertEquals(modules.distinct(), modules)
        assertEquals(modules.map { it.getModuleType() }.sorted(), modules.map { it.getModuleType() })
        assertTrue(AnalyticsModuleImpl in modules)
        assertEquals(1, AppContextHolder.getDeviceTrackingState().currentState())
        // A class name with "Missing" added names no class, and the next assertion checks that the
        // registered list stays the same.
        ModuleLoader.registerModule(ProbeModule::class.java.name + "Missing")
        assertEquals(modules, ModuleBase.registeredModules)

        // With nothing stored, config version 1.3 gives state 4 and version 2.0 gives -1. A stored
        // 5 is kept even under version 2.0.
        restart("1", "3", null)
        assertEquals(4, AppContextHolder.getDeviceTrackingState().currentState())
        restart("2", "0", null)
        assertEquals(-1, AppContextHolder.getDeviceTrackingState().currentState())
        restart("2", "0", 5)
        assertEquals(5, AppContextHolder.getDeviceTrackingState().currentState())
    }
}

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    @Test
    fun resumeStartsTheForegroundSessionAndBackgroundEndsIt() {
        // ProbeModule is registered before launch so its listeners get the first start events.
        ModuleLoader.registerModule(ProbeModule::class.java.name)
        val host = Host.launch()
        assertTrue(ModuleBase.sessionStartTime > 0)
        assertEquals(listOf("app ON_START", "activity ON_START"), ProbeModule.events)

        host.background()
        assertEquals("activity ON_STOP", ProbeModule.events.last())
        // The app-level stop comes later than the activity's. await keeps calling pass(20) until
        // the session start time is 0, and fails after 10 s.
        host.await("the session end") { ModuleBase.sessionStartTime == 0L }
        assertEquals("app ON_STOP", ProbeModule.events.last())
    }
}
