/*
 * Answers a Flutter call when a token fetch ends. On success it removes all WebView cookies and
 * flushes the store, ignoring any cookie error, and then answers true. On failure it answers false
 * without touching cookies.
 */
package app.zennonix.flutter

import android.webkit.CookieManager
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import io.flutter.plugin.common.MethodChannel

class CookieClearCallback(
    handler: SsoMethodChannelHandler,
    val result: MethodChannel.Result,
) : IAMTokenCallback() {

    override fun onTokenFetchInitiated() {}

    override fun onTokenFetchComplete(token: IAMToken) {
        try {
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        } catch (_: Exception) {}
        result.success(true)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        result.success(false)
    }
}
