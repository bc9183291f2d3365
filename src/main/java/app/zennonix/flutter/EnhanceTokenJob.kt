/*
 * Enhances a user's token with the handler's scopes on the IO dispatcher, then replies true to
 * Flutter, or false if the SDK call throws.
 */
package app.zennonix.flutter

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.UserData
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SsoMethodChannelHandler.enhanceTokenJob(
    userData: UserData,
    result: MethodChannel.Result
) {
    try {
        withContext(Dispatchers.IO) { IAMOAuth2SDK.getInstance(context).enhanceToken(userData, scopes) }
    } catch (e: Exception) {
        // Returning right after this reply keeps the true reply below from being sent.
        result.success(false)
        return
    }

    try {
        result.success(true)
    } catch (e: Exception) {
        result.success(false)
    }
}
