package app.listener

import androidx.lifecycle.f0_2
import app.lifecycle.ActivityListener
import app.lifecycle.AnalyticsListener
import app.lifecycle.CrashListener
import app.module.ZennonixGlobals
import java.lang.reflect.Field

object ModuleLoader {
    public fun registerModule(className: String) {
        try {
            // className must name a Kotlin object, whose static INSTANCE field is read with a null
            // receiver and must be an ZennonixGlobals.
            val instanceField: Field = Class.forName(className).getDeclaredField("INSTANCE")
            val instance = instanceField.get(null) as ZennonixGlobals
            val analyticsListener: AnalyticsListener? = instance.getAnalyticsListener()
            // The contains checks keep each listener once across repeated registrations.
            if (analyticsListener != null && !ZennonixGlobals.analyticsListeners.contains(analyticsListener)) {
                ZennonixGlobals.analyticsListeners.add(analyticsListener)
            }
            val loggerListener: ActivityListener? = instance.getActivityListener()
            if (loggerListener != null && !ZennonixGlobals.loggerListeners.contains(loggerListener)) {
                ZennonixGlobals.loggerListeners.add(loggerListener)
            }

            val crashListener: CrashListener? = instance.getCrashListener()
            if (crashListener != null && !ZennonixGlobals.crashListeners.contains(crashListener)) {
                ZennonixGlobals.crashListeners.add(crashListener)
            }
            // Unlike the listeners, this list is not checked, so registering a class twice adds it
            // twice.
            ZennonixGlobals.registeredModules.add(instance)
        } catch (inserted: Exception) {
            // Any failure lands here. Listeners added before the failure stay registered.
            f0_2.n()
        }
    }
}
