package app.listener

import androidx.lifecycle.f0_2
import app.lifecycle.ActivityListener
import app.lifecycle.AnalyticsListener
import app.lifecycle.CrashListener
import core.ModuleBase
import java.lang.reflect.Field

object ModuleLoader {
    public fun registerModule(className: String) {
        try {
            // className must name a Kotlin object, whose static INSTANCE field is read with a null
            // receiver and must be an ModuleBase.
            val instanceField: Field = Class.forName(className).getDeclaredField("INSTANCE")
            val instance = instanceField.get(null) as ModuleBase
            val analyticsListener: AnalyticsListener? = instance.getAnalyticsListener()
            // The contains checks keep each listener once across repeated registrations.
            if (analyticsListener != null && !ModuleBase.analyticsListeners.contains(analyticsListener)) {
                ModuleBase.analyticsListeners.add(analyticsListener)
            }
            val loggerListener: ActivityListener? = instance.getActivityListener()
            if (loggerListener != null && !ModuleBase.loggerListeners.contains(loggerListener)) {
                ModuleBase.loggerListeners.add(loggerListener)
            }

            val crashListener: CrashListener? = instance.getCrashListener()
            if (crashListener != null && !ModuleBase.crashListeners.contains(crashListener)) {
                ModuleBase.crashListeners.add(crashListener)
            }
            // Unlike the listeners, this list is not checked, so registering a class twice adds it
            // twice.
            ModuleBase.registeredModules.add(instance)
        } catch (inserted: Exception) {
            // Any failure lands here. Listeners added before the failure stay registered.
            f0_2.n()
        }
    }
}
