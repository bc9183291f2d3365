/*
 * A TimerTask whose run behaviour is picked by type. Type 0 makes one reconnect attempt for the
 * WmsSession held by a MultiTypeHandler, and any other type asks the OAuth SDK for a fresh WMS
 * token. The reconnect branch stamps the attempt time, pushes the session's connection config and
 * optional host override into the client, and connects. It then raises a retry counter capped at 3
 * and asks the handler for another attempt unless the session state is 4.
 */
package app.timer

import android.util.Log
import app.zennonix.flutter.SessionWrapper
import app.zennonix.flutter.WmsTokenRefreshCallback
import app.compat.MultiTypeHandler
import wms.auth.TokenWaiter
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import java.net.URI
import java.util.TimerTask

class RefreshTask(val target: Any, val type: Int) : TimerTask() {

    override fun run() {
        when (type) {
            0 -> {
                val bridge = target as MultiTypeHandler
                val plugin = bridge.delegate as WmsSession
                try {
                    plugin.lastAttemptAt = System.currentTimeMillis()
                    // The config is copied onto the client on every attempt, so changes to the
                    // session's config take effect on the next run.
                    plugin.client.connectionConfig = plugin.connectionConfig

                    val replaceHost = plugin.hostOverride
                    val key = plugin.connectKey
                    val value = plugin.connectValue
                    val client = plugin.client

                    if (replaceHost != null) {
                        val host = URI(client.url).host
                        // String replace swaps every occurrence of the old host text in the URL,
                        // not only the authority part.
                        client.url = client.url.replace(host, replaceHost)
                    }

                    client.connect(key, value)
                } catch (e: Exception) {
                    Log.getStackTraceString(e)
                }

                // The counter stops at 3, so it stays in the range 0 to 3 however many attempts
                // run.
                if (plugin.retryCount < 3) {
                    plugin.retryCount++
                }

                if (plugin.state != 4) {
                    bridge.scheduleReconnect()
                }
            }
            else -> {
                if (TokenWaiter.instance != null) {
                    val waiter = target as TokenWaiter
                    val source = waiter.listener
                    // This task is wrapped with type 12 and passed into the token callback as its
                    // completion handler.
                    val finish = MultiTypeHandler(this, 12)
                    val accountsSession = (source as SessionWrapper).session
                    val token2SDK = IAMOAuth2SDK.getInstance(accountsSession.activity)
                    token2SDK.getTokenForWMS(WmsTokenRefreshCallback(finish))
                }
            }
        }
    }
}
