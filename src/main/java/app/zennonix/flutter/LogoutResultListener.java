/*
 * Turns the account SDK's logout callbacks into one Flutter method-channel reply. A failure
 * becomes a LOGOUT_ERROR error, and a success clears the WebView cookies and answers true.
 */
package app.zennonix.flutter;

import android.webkit.CookieManager;

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;

import io.flutter.plugin.common.MethodChannel;

public final class LogoutResultListener implements IAMOAuth2SDK.OnLogoutListener {
    public final MethodChannel.Result result;

    /**
     * The handler argument is not kept; only the result is stored.
     */
    public LogoutResultListener(SsoMethodChannelHandler logoutHandler, MethodChannel.Result result) {
        this.result = result;
    }

    @Override  // com.zoho.accounts.zohoaccounts.IAMOAuth2SDK$OnLogoutListener
    public final void onLogoutFailed() {
        this.result.error("LOGOUT_ERROR", "Logout failed", null);
    }

    @Override  // com.zoho.accounts.zohoaccounts.IAMOAuth2SDK$OnLogoutListener
    public final void onLogoutSuccess() {
        // Clearing cookies is best effort: any exception is swallowed so the caller still gets a
        // success.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        }
        catch(Exception ignored) {
        }
        this.result.success(Boolean.TRUE);
    }
}
