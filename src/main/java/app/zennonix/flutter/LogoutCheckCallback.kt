/*
 * Turns the SDK's check-and-logout decision into a Flutter boolean: true to log the user out,
 * false to retain them.
 */
package app.zennonix.flutter

import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack
import io.flutter.plugin.common.MethodChannel

class LogoutCheckCallback(val result: MethodChannel.Result) : CheckAndLogoutCallBack {
    override fun retainUser(token: IAMToken) {
        result.success(false)
    }

    override fun logoutUser() {
        result.success(true)
    }
}
