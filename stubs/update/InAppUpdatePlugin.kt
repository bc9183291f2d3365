/*
 * Stand-in (README: Stand-ins): the in-app update Flutter plugin, named by PreviewTask. Declared
 * with only the members the code reads; nothing that the app's jobs run reaches it.
 */
package update

import com.google.android.play.core.appupdate.b_2

abstract class InAppUpdatePlugin {
    @JvmField var updateManager: b_2? = null
}
