/*
 * A mutex lets only one crash run through the handler's steps before the error goes to the
 * previous handler or the process ends.
 */
package app.stats

import android.os.Process
import kotlinx.coroutines.sync.withLock

/**
 * Runs every crash step once, then hands the error to the previous default handler,
 * or kills the process when there is none. Skipped while another crash is being handled.
 */
internal suspend fun CrashHandler.handleUncaught(crashThread: Thread, crashError: Throwable) {
	// Checking isLocked first makes a second crash return at once instead of waiting on withLock.
	if (mutex.isLocked) {
		return
	}
	mutex.withLock {
		for (step in listeners) {
			step.onCrash(crashError)
		}
		val handler = defaultHandler
		if (handler != null && handler !is CrashHandler) {
			handler.uncaughtException(crashThread, crashError)
		} else {
			Process.killProcess(Process.myPid())
		}
	}
}
