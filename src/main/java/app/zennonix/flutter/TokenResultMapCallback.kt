package app.zennonix.flutter

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import io.flutter.plugin.common.MethodChannel

/**
 * Callback that returns a structured Map instead of a raw token string.
 *
 * Success: `{"success": true, "path": "direct_success", "cancelled": false}`
 * Failure: `{"success": false, "path": "genuine_failure", "errorCode": "<code>",
 *            "originalErrorDesc": "<desc>", "cancelled": <bool>}`
 *
 * @param cancelledCodes SDK error code names that are classified as cancellations.
 */
class TokenResultMapCallback(
    private val result: MethodChannel.Result,
    private val cancelledCodes: Set<String>
) : IAMTokenCallback() {
    override fun onTokenFetchComplete(token: IAMToken) {
        result.success(
            mapOf(
                "success" to true,
                "path" to "direct_success",
                "cancelled" to false
            )
        )
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        // Cancellation is decided by exact name match against cancelledCodes; an empty set marks no
        // failure as cancelled.
        val isCancelled = cancelledCodes.contains(errorCode.name)
        // A null or empty description falls back to the error name.
        val originalDesc = errorCode.description?.takeIf { it.isNotEmpty() } ?: errorCode.name
        // Failures still go through result.success, so Dart receives a map rather than an
        // exception.
        result.success(
            mapOf(
                "success" to false,
                "path" to "genuine_failure",
                "errorCode" to errorCode.name,
                "originalErrorDesc" to originalDesc,
                "cancelled" to isCancelled
            )
        )
    }

    override fun onTokenFetchInitiated() {
    }
}
