/*
 * Stand-in (README: Stand-ins): the WMS client library's token refresh: schedule runs a token
 * request (RefreshTask) for the shared token holder after the delay given.
 */
package wms.auth

import app.timer.RefreshTask
import java.util.Timer

class TokenRefresh {
    private var timer: Timer? = null

    fun schedule(delay: Long, replace: Boolean) {
        val waiter = TokenWaiter.instance ?: return
        if (replace) timer?.cancel()
        timer = Timer(true).apply { schedule(RefreshTask(waiter, 1), delay) }
    }
}
