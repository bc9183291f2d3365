/*
 * Supplies app-update values on demand, with each constant acting as a no-argument function. The
 * constants return the stored file-name preference, return an AppUpdateManager, or complete a
 * pending update.
 */
package zennonix.appupdate

import app.core.AppContextHolder
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.zoho.zennonix.appupdates.AppUpdateModuleImpl

enum class AppUpdateProvider : () -> Any? {
    FILE_NAME_PROVIDER {
        override fun invoke(): Any? {
            return AppUpdateModuleImpl.getPreferences("zennonixAppUpdateFileName")
        }
    },
    UPDATE_MANAGER_PROVIDER {
        override fun invoke(): Any? {
            // Each call creates a new manager from the application context.
            return AppUpdateManagerFactory.create(AppContextHolder.context)
        }
    },
    /**
     * Unit is returned so the result is never null.
     */
    COMPLETE_UPDATE_ACTION {
        override fun invoke(): Any? {
            AppUpdateModuleImpl.getUpdateManager().completeUpdate()
            return Unit
        }
    }
}
