/*
 * Starts a WMS connection with a prepared token holder, options and parameters, running on the
 * plugin's main-thread handler. After TokenRegistry.connect returns, it marks the session as
 * started and arms a 30-second timeout. The timeout is stored in WmsPlugin.timeoutTask so that
 * later calls can cancel it. Any exception goes to failConnect instead, which rejects the pending
 * Flutter result.
 */
package app.zennonix.flutter

import wms.client.TokenRegistry
import wms.auth.TokenWaiter
import app.util.ApkLibFinder
import logging.ZennonixLogger as AppLog
import wms.options.WmsOptions
import java.util.Hashtable

class ConnectRunnable(
    val zuid: String?,
    val session: TokenWaiter,
    val callback: ApkLibFinder,
    val options: WmsOptions,
    val params: Hashtable<String, String?>,
    val owner: WmsPlugin,
) : Runnable {
    override fun run() {
        try {
            TokenRegistry.connect(zuid, session, callback, options, params)
            if (zuid != null) TokenRegistry.getSession(zuid).connectStarted = true
            AppLog.debug("WMS", "[WMS-Native] PEXLibrary.connect called")
            // Start 30-second connect timeout
            val timeoutTask = SessionTimeoutRunnable(owner, 3)
            owner.timeoutTask = timeoutTask
            owner.handler.postDelayed(timeoutTask, 30000L)
        } catch (e: Exception) {
            AppLog.error("WMS", "[WMS-Native] Connection exception: " + e.message)
            owner.failConnect(e.message ?: "Connection failed")
        }
    }
}
