/*
 * Turns the OAuth token for a WMS connect into a ConnectRunnable posted on the plugin's
 * main-thread handler. A non-empty token goes into the process-wide TokenWaiter instance. That
 * instance is created once under a class lock, with the plugin's SessionWrapper as listener, and
 * later fetches only replace its token. An empty or null token posts a SessionTimeoutRunnable
 * instead, and a fetch error posts an ErrorDispatch carrying the error code.
 */
package app.zennonix.flutter

import app.fetch.ErrorDispatch
import app.util.ApkLibFinder
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import logging.ZennonixLogger as AppLog
import wms.options.WmsOptions
import wms.auth.TokenWaiter
import java.util.Hashtable

class WmsTokenCallback(
    val owner: WmsPlugin,
    val zuid: String?,
    val callback: ApkLibFinder,
) : IAMTokenCallback() {

    override fun onTokenFetchInitiated() {}

    override fun onTokenFetchComplete(iamToken: IAMToken) {
        iamToken.token
        iamToken.expiresIn
        val token = iamToken.token
        if (token != null && token.isNotEmpty()) {
            val freshToken = iamToken.token
            val listener = owner.authCallbacks
            // The shared holder is created once; later fetches only refresh its token
            val session = synchronized(TokenWaiter::class.java) {
                val existing = TokenWaiter.instance
                if (existing == null) {
                    val created = TokenWaiter()
                    created.scopes = Hashtable<String, String>()
                    created.token = freshToken
                    created.level = 9
                    created.listener = listener
                    TokenWaiter.instance = created
                } else {
                    existing.token = freshToken
                }
                TokenWaiter.instance
            }
            // Scopes are written on every fetch; because the table is keyed, a reused holder ends
            // up with the same three entries, not duplicates.
            session.scopes["orgscope"] = "ORG_SCOPE"
            session.scopes["userscope"] = "USER_SCOPE"
            session.scopes["oprscope"] = "OPERATION_SCOPE"
            val options = WmsOptions()
            options.wmsLevel = 111
            val params = Hashtable<String, String?>()
            params["wmsid"] = zuid
            iamToken.expiresIn
            owner.handler.post(ConnectRunnable(zuid, session, callback, options, params, owner))
        } else {
            owner.handler.post(SessionTimeoutRunnable(owner, 2))
        }
    }

    override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes) {
        iamErrorCodes.toString()
        AppLog.error("WMS", "[WMS-Native] OAuth token fetch failed: " + iamErrorCodes.name)
        owner.handler.post(ErrorDispatch(5, owner, iamErrorCodes))
    }
}
