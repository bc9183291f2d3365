/*
 * Reports an add-account sign-in to Flutter. A fetched token answers true, and a user cancellation
 * or a dismissed sign-in answers false. Any other failure becomes ADD_ACCOUNT_ERROR, with the
 * error's description, or its name when the description is null or empty.
 */
package app.zennonix.flutter

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import io.flutter.plugin.common.MethodChannel

class AddAccountCallback(val result: MethodChannel.Result) : IAMTokenCallback() {

    override fun onTokenFetchInitiated() {}

    override fun onTokenFetchComplete(token: IAMToken) {
        result.success(true)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        if (errorCode.name in setOf(
                "user_cancelled",
                "chrome_tab_dismissed",
                "user_cancelled_dc_selection",
            )
        ) {
            result.success(false)
            return
        }
        val msg = errorCode.description?.takeIf { it.isNotEmpty() } ?: errorCode.name
        result.error("ADD_ACCOUNT_ERROR", errorCode.name, msg)
    }
}
