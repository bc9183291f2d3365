/*
 * Replies to Flutter with true when a token fetch completes and false when it fails, passing on
 * neither the token nor the error code.
 */
package app.zennonix.flutter

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import io.flutter.plugin.common.MethodChannel

/**
 * A minimal fire-and-forget callback that returns a boolean result.
 */
class SimpleTokenCallback(
    tag: String,
    private val result: MethodChannel.Result
) : IAMTokenCallback() {
    override fun onTokenFetchComplete(token: IAMToken) {
        result.success(true)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        result.success(false)
    }

    /**
     * Initiation sends no reply, which leaves the channel open for completion or failure.
     */
    override fun onTokenFetchInitiated() {
    }
}
