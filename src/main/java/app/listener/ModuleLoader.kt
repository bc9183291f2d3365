/*
 * Registers a module by its class name. Reflection loads the module's instance, and its analytics,
 * activity and fragment listeners are added to the shared lists on ModuleBase. The instance then
 * joins ModuleBase.registeredModules, which startModules iterates.
 */
package app.listener

import androidx.lifecycle.f0_2
import app.lifecycle.ActivityListener
import app.lifecycle.AnalyticsListener
import app.lifecycle.FragmentListener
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
            if (analyticsListener != null && !ModuleBase.analyticsListeners.contains(analyticsListener)) {
                ModuleBase.analyticsListeners.add(analyticsListener)
            }
            val activityListener: ActivityListener? = instance.getActivityListener()
            if (activityListener != null && !ModuleBase.activityListeners.contains(activityListener)) {
                ModuleBase.activityListeners.add(activityListener)
            }

            val fragmentListener: FragmentListener? = instance.getFragmentListener()
            if (fragmentListener != null && !ModuleBase.fragmentListeners.contains(fragmentListener)) {
                ModuleBase.fragmentListeners.add(fragmentListener)
            }
            // Each listener is skipped when it is already in its list, but the module is appended
            // with no contains check, so registering the same class twice lists it twice.
            ModuleBase.registeredModules.add(instance)
        } catch (e: Exception) {
            // Any exception, such as an unknown class, a missing INSTANCE field or a failed cast,
            // stops registration here, and listeners added earlier in the call stay registered.
            f0_2.n()
        }
    }
}
