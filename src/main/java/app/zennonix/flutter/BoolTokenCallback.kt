/*
 * Maps a token fetch to a Flutter boolean: true when a token arrives, false on failure.
 */
package app.zennonix.flutter

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import io.flutter.plugin.common.MethodChannel

/**
 * Callback that always returns a boolean result to Flutter.
 */
class BoolTokenCallback(
    private val result: MethodChannel.Result
) : IAMTokenCallback() {
    override fun onTokenFetchComplete(token: IAMToken) {
        result.success(true)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        // The error code is discarded, so Dart cannot tell failure causes apart.
        result.success(false)
    }

    override fun onTokenFetchInitiated() {
    }
}
