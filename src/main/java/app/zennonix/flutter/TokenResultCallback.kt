/*
 * Returns the fetched token's string to Flutter, or a TOKEN_ERROR carrying the SDK error code name
 * when the fetch fails.
 */
package app.zennonix.flutter

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import io.flutter.plugin.common.MethodChannel

/**
 * Callback that returns the raw token string.
 */
class TokenResultCallback(
    private val result: MethodChannel.Result
) : IAMTokenCallback() {
    override fun onTokenFetchComplete(token: IAMToken) {
        result.success(token.token)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        // Dart finds the code name in the error message, and the details are left null.
        result.error("TOKEN_ERROR", errorCode.name, null)
    }

    override fun onTokenFetchInitiated() {
    }
}
