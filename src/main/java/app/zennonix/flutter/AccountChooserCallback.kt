package app.zennonix.flutter

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import io.flutter.plugin.common.MethodChannel

/**
 * Callback that reports a completed fetch as true and a user cancellation as false;
 * other failures are returned as Flutter errors with the error code.
 */
class AccountChooserCallback(
    private val result: MethodChannel.Result
) : IAMTokenCallback() {
    override fun onTokenFetchComplete(token: IAMToken) {
        result.success(true)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        // Treat user cancellation as a boolean false, other errors as Flutter errors
        val isCancellation = errorCode.name in setOf(
            "user_cancelled",
            "chrome_tab_dismissed",
            "user_cancelled_dc_selection"
        )
        // Only these three exact names count as cancellations; any other code surfaces as an
        // error.
        if (isCancellation) {
            result.success(false)
        } else {
            val desc = errorCode.description?.takeIf { it.isNotEmpty() } ?: errorCode.name
            // The SDK error name becomes the message, and the description, or the name when that
            // is null or empty, goes in details.
            result.error("ACCOUNT_CHOOSER_ERROR", errorCode.name, desc)
        }
    }

    override fun onTokenFetchInitiated() {
    }
}
