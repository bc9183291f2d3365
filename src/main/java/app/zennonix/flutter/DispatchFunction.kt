package app.zennonix.flutter

import android.content.res.Configuration
import android.content.res.Resources

/**
 * A single function class whose behaviour is selected by kind. Any kind above 1, or a negative
 * one, falls to the last branch.
 */
class DispatchFunction(val kind: Int) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                // The holder is cleared only if it still points at the closed session, so a newer
                // session stored meanwhile is kept. The check and write share the lock.
                val closedOperation = arg as DocumentPreview
                synchronized(SessionHolder.lock) {
                    if (SessionHolder.currentSession === closedOperation) {
                        SessionHolder.currentSession = null
                    }
                }
                Unit
            }
            1 -> {
                val resources = arg as Resources
                // Night mode bits of the UI mode
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            }
            else -> Unit
        }
    }
}
