package app.zennonix.flutter

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import io.flutter.plugin.common.MethodChannel

/**
 * Callback that checks if a token is valid against the SDK and returns a boolean.
 */
class ValidTokenCallback(
    private val bridge: SsoMethodChannelHandler,
    private val result: MethodChannel.Result
) : IAMTokenCallback() {
    override fun onTokenFetchComplete(token: IAMToken) {
        // A fetched token is still checked with isValidToken, so Flutter gets false for a token
        // the SDK reports as not valid.
        result.success(IAMOAuth2SDK.getInstance(bridge.context).isValidToken(token))
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        // Fetch errors map to false, not to a Flutter error.
        result.success(false)
    }

    override fun onTokenFetchInitiated() {
    }
}
