/*
 * The remote logger: while enabled, each line goes (as JSON with its time, level, tag and message)
 * to the logger module's buffer, one at a time in order; flush sends the buffer to the SDK backend.
 * In debug mode the lines also go to logcat.
 */
package logging

import android.util.Log
import com.zoho.zennonix.logger.ZennonixLoggerModuleImpl
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object ZennonixLogger {
    val instance get() = this

    @JvmField @Volatile var debugMode = false
    @Volatile var disabled = false
    @Volatile private var enabled = false

    internal val loggerModule: ZennonixLoggerModuleImpl get() = ZennonixLoggerModuleImpl

    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    fun enable(on: Boolean) {
        enabled = on
        loggerModule.setActive(on)
    }

    fun disable() {
        disabled = true
        loggerModule.setActive(false)
    }

    fun isEnabled() = enabled && !disabled && loggerModule.isActive

    fun verbose(tag: String, message: String) = log(LogLevel.VERBOSE, Log.VERBOSE, tag, message)

    fun debug(tag: String, message: String) = log(LogLevel.DEBUG, Log.DEBUG, tag, message)

    fun info(tag: String, message: String) = log(LogLevel.INFO, Log.INFO, tag, message)

    fun warning(tag: String, message: String) = log(LogLevel.WARNING, Log.WARN, tag, message)

    fun error(tag: String, message: String) = log(LogLevel.ERROR, Log.ERROR, tag, message)

    @JvmStatic fun logDebug(tag: String, message: String) = debug(tag, message)

    @JvmStatic fun logWarning(tag: String, message: String) = warning(tag, message)

    @JvmStatic fun logError(tag: String, message: String) = error(tag, message)

    /** Sends the buffered lines, after every line logged before. */
    suspend fun flush() = withContext(dispatcher) {
        if (loggerModule.isReady) loggerModule.flushAsync()
    }

    private fun log(level: LogLevel, priority: Int, tag: String, message: String) {
        if (debugMode) Log.println(priority, tag, message)
        if (!isEnabled()) return
        val line = JSONObject().put("time", System.currentTimeMillis()).put("level", level.name)
            .put("tag", tag).put("message", message).toString()
        scope.launch { loggerModule.sendAsync(line) }
    }
}
