/*
 * Reacts to the IAM token fetch for WMS. On success it looks up a WmsSession in
 * TokenRegistry.listeners, keyed by the token string, and passes it the token and its expiry. On
 * failure it forwards the error name to the logger. A null or empty token returns at once, so no
 * listener sees it.
 */
package app.zennonix.flutter

import android.util.Log
import logging.ZennonixLogger
import app.compat.MultiTypeHandler
import app.timer.RefreshTask
import app.timer.WmsSession
import wms.auth.TokenWaiter
import wms.client.TokenRegistry
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import java.util.Hashtable
import java.util.Objects

/** Hands a refreshed OAuth token to the WMS token listener registered for it. */
class WmsTokenRefreshCallback(val tokenStore: MultiTypeHandler) : IAMTokenCallback() {
    override fun onTokenFetchInitiated() = Unit

    override fun onTokenFetchComplete(iamToken: IAMToken) {
        val tokenValue = iamToken.token
        if (tokenValue == null || tokenValue.length == 0) return
        val token = iamToken.token
        val expiresIn = iamToken.expiresIn
        val scopes = Hashtable<String, String>()
        scopes.put("orgscope", "ORG_SCOPE")
        scopes.put("userscope", "USER_SCOPE")
        scopes.put("oprscope", "OPERATION_SCOPE")
        val requestToken = iamToken.token
        if (token == null) {
            val waiter = (tokenStore.delegate as RefreshTask).target as TokenWaiter
            synchronized(waiter) { waiter.resolve(0L, false) }
            return
        }
        if (requestToken != null) {
            try {
                val listeners = TokenRegistry.listeners
                // Only a listener registered under exactly this token string is called; with no
                // match, nothing happens.
                if (listeners.containsKey(requestToken)) {
                    (listeners.get(requestToken) as WmsSession).onToken(token, expiresIn)
                    return
                }
            } catch (exception: Exception) {
                // An exception during the lookup or inside the listener is logged and ends the
                // method; nothing is rethrown.
                ZennonixLogger.error("WMS", Log.getStackTraceString(exception))
                return
            }
        }
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        Objects.toString(errorCode)
        // Only the error's name reaches the log line, appended after "[WMS-Native] OAuth refresh
        // failed: ".
        ZennonixLogger.error("WMS", "[WMS-Native] OAuth refresh failed: " + errorCode.name)
    }
}
