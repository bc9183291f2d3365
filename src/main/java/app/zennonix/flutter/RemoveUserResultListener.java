/*
 * Turns the account SDK's logout callbacks into a Flutter reply for a remove-user call: a failure
 * reports REMOVE_USER_ERROR and a success answers true.
 */
package app.zennonix.flutter;

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;

import io.flutter.plugin.common.MethodChannel;

public final class RemoveUserResultListener implements IAMOAuth2SDK.OnLogoutListener {
    public final MethodChannel.Result result;

    /**
     * The user id is accepted but not stored; only the result is kept.
     */
    public RemoveUserResultListener(String userId, MethodChannel.Result result) {
        this.result = result;
    }

    @Override  // com.zoho.accounts.zohoaccounts.IAMOAuth2SDK$OnLogoutListener
    public final void onLogoutFailed() {
        this.result.error("REMOVE_USER_ERROR", "Remove user failed", null);
    }

    @Override  // com.zoho.accounts.zohoaccounts.IAMOAuth2SDK$OnLogoutListener
    public final void onLogoutSuccess() {
        this.result.success(Boolean.TRUE);
    }
}
