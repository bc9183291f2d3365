package app.zennonix.flutter

import com.zoho.zennonix.logger.ZennonixLoggerModuleImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.ZennonixLogger

suspend fun flushRemoteLogs() {
    try {
        // Touching the logger module makes sure the logger is set up before the IO work runs
        val loggerModule: ZennonixLoggerModuleImpl = ZennonixLogger.loggerModule
        // Flush runs on the IO dispatcher, off the caller's thread; an exception here or above
        // ends the job without rethrowing.
        withContext(Dispatchers.IO) {
            ZennonixLogger.flush()
        }
    } catch (e: Exception) {
        e.localizedMessage
    }
}
