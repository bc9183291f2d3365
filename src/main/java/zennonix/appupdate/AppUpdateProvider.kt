package zennonix.appupdate

import app.core.AppContextHolder
import app.update.UpdateManagerFactory
import com.google.android.play.core.appupdate.f_2
import com.zoho.zennonix.appupdates.AppUpdateModuleImpl

/**
 * Each constant is a no-argument function, so callers pick a provider and invoke it without
 * knowing the returned type.
 */
enum class AppUpdateProvider : () -> Any? {
    FILE_NAME_PROVIDER {
        override fun invoke(): Any? {
            return AppUpdateModuleImpl.B("zennonixAppUpdateFileName")
        }
    },
    UPDATE_MANAGER_PROVIDER {
        override fun invoke(): Any? {
            return UpdateManagerFactory.create(AppContextHolder.getContext())
        }
    },
    /**
     * Fails if the held manager is null or not an f_2. Unit is returned so the result is never
     * null.
     */
    COMPLETE_UPDATE_ACTION {
        override fun invoke(): Any? {
            (UpdateManagerHolder.getUpdateManager() as f_2).a()
            return Unit
        }
    }
}
