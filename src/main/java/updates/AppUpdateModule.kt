package updates

import com.google.android.play.core.appupdate.AppUpdateManager

/** The app-update module: Play's update manager. */
interface AppUpdateModule {
    fun getUpdateManager(): AppUpdateManager
}
