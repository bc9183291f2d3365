/*
 * Bridges a Flutter method channel to the IAMOAuth2SDK sign-in and account functions, and to a
 * document preview window. onMethodCall switches on the method name, and most branches first call
 * isSdkReady. isSdkReady reads the flags that "initialize" writes on MedscribeApplication, so
 * initialize must succeed before those calls do any work. Replies go out either directly or by
 * handing the MethodChannel.Result to a callback object that answers later; atomic flags and
 * counters shared with those callbacks limit some requests to a single reply. Previews share one
 * current session guarded by SessionHolder.lock, and each new preview replaces the last.
 */
package app.zennonix.flutter

import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import androidx.core.app.NotificationManagerCompat
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.UserData
import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason
import com.zoho.healthgrid.medscribe.MainActivity
import com.zoho.healthgrid.medscribe.MedscribeApplication
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class SsoMethodChannelHandler(
    val context: MainActivity,
) : MethodChannel.MethodCallHandler {

    /**
     * Only its context property is read here, as the owner activity passed to each
     * DocumentPreview.
     */
    val documentPreviewHandler = SessionHolder(context)

    /**
     * Scopes from the last initialize call, comma-separated.
     */
    var scopes: String = ""

    /**
     * Each branch answers the Result itself or passes it to a callback that answers later. A
     * branch that has already replied must return, because a second reply on the same Result
     * fails. Names with no branch fall through to notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initialize" -> {
                // Any exception from the SDK setup marks SSO as not initialized and stores its
                // message. isSdkReady and getSSOStatus later report that state.
                try {
                    // Get the configuration from Flutter
                    val serverUrl = call.argument<String>("serverUrl")
                    val clientId = call.argument<String>("clientId")
                    val redirectUrl = call.argument<String>("redirectUrl")
                    // The scope is the OAuth scope string for the SSO service.
                    val scope = call.argument<String>("scope")

                    // Validate required parameters from Flutter config
                    if (serverUrl.isNullOrEmpty()) {
                        result.error("INIT_ERROR", "Server URL is required from app_config.dart", null)
                        return
                    }
                    // The literal text "Your app client id" is rejected the same way as a missing
                    // or empty id.
                    if (clientId.isNullOrEmpty() || clientId == "Your app client id") {
                        result.error("INIT_ERROR", "Client ID is required from app_config.dart", null)
                        return
                    }

                    if (redirectUrl.isNullOrEmpty()) {
                        result.error("INIT_ERROR", "Redirect URL is required from app_config.dart", null)
                        return
                    }

                    if (scope.isNullOrEmpty()) {
                        result.error("INIT_ERROR", "Scope is required from app_config.dart", null)
                        return
                    }

                    // Parse and clean scopes
                    val scopeArray = scope.split(",")
                        .map { it.trim() }
                        .filter { it.isNotEmpty() }
                        .toTypedArray()

                    // Store scopes as comma-separated string for later use
                    scopes = scopeArray.joinToString(",")

                    // The SDK gets the cleaned list, not the raw argument. For example, " a, b
                    // ,,c" becomes "a,b,c", because blanks are trimmed and empty pieces between
                    // doubled commas are dropped.
                    IAMOAuth2SDK.getInstance(context).init(
                        clientId,
                        "Medscribe",
                        serverUrl,
                        redirectUrl,
                        scopeArray.joinToString(","),
                        false
                        )
                    IAMOAuth2SDK.getInstance(context).forceWebView(false)
                    // These flags are what isSdkReady and getSSOStatus read. Clearing the message
                    // means a failure from an earlier attempt is no longer reported after a later
                    // success.
                    MedscribeApplication.ssoInitialized = true
                    MedscribeApplication.ssoInitMessage = null

                    // Check current state after initialization
                    try {
                        val instance = IAMOAuth2SDK.getInstance(context)
                        val oammCurrentUser = instance.currentUser
                        instance.zohoCurrentUser
                        oammCurrentUser?.let { instance.isEnhanceNeeded(it) }
                    } catch (e: Exception) {
                        // The state check does not affect initialization
                    }

                    // true is sent only after the flags are set, so a follow-up call from Flutter
                    // already sees the SDK as ready.
                    result.success(true)

                } catch (e: Exception) {
                    MedscribeApplication.ssoInitialized = false
                    MedscribeApplication.ssoInitMessage = e.message
                    result.error("INIT_ERROR", e.message, null)
                }
            }

            "getSSOStatus" -> {
                // This branch is not gated by isSdkReady, so Flutter can ask for the state before
                // or after a failed initialize. "error" is null after a success.
                result.success(
                    mapOf(
                        "isInitialized" to MedscribeApplication.ssoInitialized,
                        "error" to MedscribeApplication.ssoInitMessage
                    )
                )
            }

            "isValidToken" -> {
                // When the SDK is not ready, isSdkReady has already replied SSO_NOT_READY, so
                // returning here avoids a second reply. The same pattern guards every SDK branch
                // below.
                if (!isSdkReady(result)) return
                try {
                    // ValidTokenCallback receives this handler as well as the Result, so it can
                    // call back into the handler's methods.
                    IAMOAuth2SDK.getInstance(context).getToken(ValidTokenCallback(this, result))
                } catch (e: Exception) {
                    result.error("TOKEN_VALIDATION_ERROR", e.message, null)
                }
            }

            "invalidateTokenCache" -> {
                if (!isSdkReady(result)) return
                try {
                    IAMOAuth2SDK.getInstance(context).invalidateTokenCache()
                    result.success(true)
                } catch (e: Exception) {
                    result.error("INVALIDATE_ERROR", e.message, null)
                }
            }

            "reAuthenticate" -> {
                if (!isSdkReady(result)) return
                try {
                    val currentUser = IAMOAuth2SDK.getInstance(context).currentUser
                    // With no current user there is nothing to re-authenticate, so false is
                    // returned. An exception also yields false rather than an error code.
                    if (currentUser != null) {
                        IAMOAuth2SDK.getInstance(context).reAuthenticate(
                            currentUser,
                            "",
                            BoolTokenCallback(result)
                        )
                    } else {
                        result.success(false)
                    }
                } catch (e: Exception) {
                    result.success(false)
                }
            }

            "getAccessToken" -> {
                if (!isSdkReady(result)) return
                try {
                    IAMOAuth2SDK.getInstance(context).getToken(TokenResultCallback(result))
                } catch (e: Exception) {
                    result.error("TOKEN_ERROR", e.message, null)
                }
            }

            "presentAccountChooser" -> {
                if (!isSdkReady(result)) return
                try {
                    IAMOAuth2SDK.getInstance(context).presentAccountChooser(context, AccountChooserCallback(result))
                } catch (e: Exception) {
                    result.error("ACCOUNT_CHOOSER_ERROR", e.message, null)
                }
            }

            "addNewAccount" -> {
                if (!isSdkReady(result)) return
                try {
                    IAMOAuth2SDK.getInstance(context).addNewAccount(context, AddAccountCallback(result))
                } catch (e: Exception) {
                    // A failure to start the add-account flow is reported as false, not as an
                    // error.
                    result.success(false)
                }
            }

            "logout" -> {
                if (!isSdkReady(result)) return
                try {
                    // Only the current user is logged out and removed; LogoutResultListener sends
                    // the reply.
                    IAMOAuth2SDK.getInstance(context)
                        .logoutAndRemoveCurrentUser(true, LogoutResultListener(this, result))
                } catch (e: Exception) {
                    result.error("LOGOUT_ERROR", e.message, null)
                }
            }

            "removeUser" -> {
                if (!isSdkReady(result)) return
                try {
                    // A missing zuid becomes an empty string, which leads to INVALID_ARGUMENTS
                    // below.
                    val userId = call.argument<String>("zuid") ?: ""
                    if (userId.isNotEmpty()) {
                        val oammApi = IAMOAuth2SDK.getInstance(context)
                        val user = oammApi.getUser(userId)
                        if (user != null) {
                            // The zuid is passed to RemoveUserResultListener along with the
                            // Result, so it answers for that specific user.
                            oammApi.logoutAndRemove(user, RemoveUserResultListener(userId, result))
                        } else {
                            result.error("USER_NOT_FOUND", "No user found for ZUID: $userId", null)
                        }
                    } else {
                        result.error("INVALID_ARGUMENTS", "Missing required parameter: zuid", null)
                    }
                } catch (e: Exception) {
                    result.success(false)
                }
            }

            "getSignedInUsers" -> {
                if (!isSdkReady(result)) return
                try {
                    // A null list from the SDK is treated as empty, and null entries are dropped
                    // before counting.
                    val users = (IAMOAuth2SDK.getInstance(context).getAllSignedInUsers() ?: emptyList()).filterNotNull()

                    if (users.isEmpty()) {
                        // The empty case replies here because no photo callbacks would be started
                        // to send the list.
                        result.success("[]")
                        return
                    }

                    // Null fields become empty strings so every entry carries the same five string
                    // keys. The mutable maps keep the order of users, and each PhotoBatchCallback
                    // gets the index of its own user.
                    val baseUsers = users.mapTo(ArrayList()) { user ->
                        mutableMapOf<String, Any?>(
                            "zuid" to (user.zuid ?: ""),
                            "displayName" to (user.displayName ?: ""),
                            "email" to (user.email ?: ""),
                            "firstName" to (user.firstName ?: ""),
                            "lastName" to (user.lastName ?: "")
                        )
                    }

                    // pending starts at the user count, for example 3 for three users. pending and
                    // listSent are shared by every photo callback of this request, and
                    // sendSignedInUsers checks listSent so the list is sent once.
                    val pending = AtomicInteger(users.size)
                    val listSent = AtomicBoolean(false)

                    users.forEachIndexed { index, user ->
                        user.getPhoto(
                            context,
                            PhotoBatchCallback(this, baseUsers, index, pending, listSent, users, result)
                        )
                    }
                } catch (e: Exception) {
                    // Any exception while building the list or starting photo requests replies
                    // with an empty JSON array.
                    result.success("[]")
                }
            }

            "switchUser" -> {
                if (!isSdkReady(result)) return
                try {
                    val userId = call.argument<String>("zuid") ?: ""
                    if (userId.isNotEmpty()) {
                        val oammApi = IAMOAuth2SDK.getInstance(context)
                        val userData = oammApi.getUser(userId)

                        if (userData != null) {
                            // The user becomes current before the token request, so the token
                            // fetched is the new current user's.
                            oammApi.setCurrentUser(userData)
                            // Fetch token for newly selected user to validate session
                            oammApi.getToken(userData, SimpleTokenCallback(userId, result))
                        } else {
                            result.error("USER_NOT_FOUND", "No signed-in user found for ZUID: $userId", null)
                        }
                    } else {
                        result.error("INVALID_ARGUMENTS", "Missing required parameter: zuid", null)
                    }
                } catch (e: Exception) {
                    result.success(false)
                }
            }

            "closeAccount" -> {
                if (!isSdkReady(result)) return
                try {
                    val oammApi = IAMOAuth2SDK.getInstance(context)
                    val currentUserData = oammApi.currentUser

                    if (currentUserData != null) {
                        // CookieClearCallback receives this handler and the Result, and the close
                        // flow's reply comes from it.
                        oammApi.closeAccount(context, currentUserData, CookieClearCallback(this, result))
                    } else {
                        result.error("USER_NOT_FOUND", "No current user to close", null)
                    }
                } catch (e: Exception) {
                    result.success(false)
                }
            }

            "showBiometricAuth" -> {
                if (!isSdkReady(result)) return
                // The flag is shared with AuthResultCallback. Whichever side sets it first is the
                // only one to reply.
                val responseSent = AtomicBoolean(false)
                try {
                    IAMOAuth2SDK.getInstance(context).showAccountLock(context, true, AuthResultCallback(responseSent, result))
                } catch (e: Exception) {
                    // If starting the lock screen throws, "cancelled" is sent only when the
                    // callback has not already answered.
                    if (responseSent.compareAndSet(false, true)) {
                        result.success("cancelled")
                    }
                }
            }

            "checkDeviceSecurity" -> {
                if (!isSdkReady(result)) return
                try {
                    val instance = IAMOAuth2SDK.getInstance(context)
                    // The three checks are read from the SDK on each call, not cached.
                    result.success(mapOf(
                        "isRooted" to instance.isDeviceRooted,
                        "isEmulator" to instance.isEmulator,
                        "isDebugging" to instance.isDebuggingEnable
                    ))
                } catch (e: Exception) {
                    result.error("DEVICE_SECURITY_ERROR", e.message, null)
                }
            }

            "isUserSignedIn" -> {
                if (!isSdkReady(result)) return
                try {
                    val zuid = call.argument<String>("zuid")
                    // With a zuid, the check is for that user; without one, the SDK's check
                    // without arguments is used.
                    val signedIn = if (!zuid.isNullOrEmpty()) {
                        IAMOAuth2SDK.getInstance(context).isUserSignedIn(zuid)
                    } else {
                        IAMOAuth2SDK.getInstance(context).isUserSignedIn()
                    }
                    result.success(signedIn)
                } catch (e: Exception) {
                    result.error("SIGNIN_CHECK_ERROR", e.message, null)
                }
            }

            "clearAllNotifications" -> {
                try {
                    // This branch does not need the SDK, so it is not gated by isSdkReady; a
                    // failure replies false.
                    NotificationManagerCompat.from(context).cancelAll()
                    result.success(true)
                } catch (e: Exception) {
                    result.success(false)
                }
            }

            "getUser" -> {
                if (!isSdkReady(result)) return
                try {
                    val zuid = call.argument<String>("zuid")
                    // With no zuid, the current user is looked up instead.
                    val userData = if (!zuid.isNullOrEmpty()) {
                        IAMOAuth2SDK.getInstance(context).getUser(zuid)
                    } else {
                        IAMOAuth2SDK.getInstance(context).currentUser
                    }

                    if (userData != null) {
                        // Unlike getSignedInUsers, nulls are kept here, so Flutter can receive
                        // null fields.
                        val userMap = mutableMapOf<String, Any?>(
                            "zuid" to userData.zuid,
                            "displayName" to userData.displayName,
                            "email" to userData.email,
                            "firstName" to userData.firstName,
                            "lastName" to userData.lastName,
                        )

                        // The flag is shared with PhotoOnceCallback, which holds the map and the
                        // Result and sends the reply.
                        val photoResolved = AtomicBoolean(false)
                        userData.getPhoto(context, PhotoOnceCallback(photoResolved, this, userMap, result))
                    } else {
                        // No matching or current user replies null rather than an error.
                        result.success(null)
                    }
                } catch (e: Exception) {
                    result.error("USER_ERROR", e.message, null)
                }
            }

            "enhanceScopes" -> {
                if (!isSdkReady(result)) return
                try {
                    val currentUser = IAMOAuth2SDK.getInstance(context).currentUser

                    if (currentUser != null) {
                        // true is the reply when no user is signed in or no scope enhancement is
                        // needed, so Flutter can treat both as already satisfied.
                        val isEnhanceNeeded = IAMOAuth2SDK.getInstance(context).isEnhanceNeeded(currentUser)
                        if (isEnhanceNeeded) {
                            // enhanceToken runs on Dispatchers.IO in a scope nothing keeps or
                            // cancels; the replies, false for a failure, go from the main thread.
                            CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    enhanceTokenJob(currentUser, result)
                                } catch (e: Exception) {
                                    // An exception thrown by enhanceTokenJob inside the coroutine
                                    // is answered with false.
                                    result.success(false)
                                }
                            }
                        } else {
                            result.success(true)
                        }
                    } else {
                        result.success(true)
                    }
                } catch (e: Exception) {
                    result.success(false)
                }
            }

            "transformURL" -> {
                // The readiness check and all replies happen inside handleTransformUrl.
                handleTransformUrl(call, result)
            }

            "loginScreen" -> {
                if (!isSdkReady(result)) return
                try {
                    val instance = IAMOAuth2SDK.getInstance(context)
                    instance.isEmulator
                    instance.isDeviceRooted

                    // These error codes are passed to TokenResultMapCallback as the set it treats
                    // as cancellation.
                    val cancelledErrorCodes = setOf("user_cancelled", "chrome_tab_dismissed", "user_cancelled_dc_selection")
                    instance.presentLoginScreen(context, TokenResultMapCallback(result, cancelledErrorCodes))
                } catch (e: Exception) {
                    // The message includes the exception's simple class name, for example
                    // "IllegalStateException: reason".
                    result.error("LOGIN_ERROR", "${e.javaClass.simpleName}: ${e.message}", null)
                }
            }

            "openDocumentPreview" -> {
                // Previews do not depend on the SDK, so this branch has no readiness check.
                val ownerActivity = documentPreviewHandler.context
                val url = call.argument<String>("url")
                val requestedType = call.argument<String>("documentType")
                // The requested type is lowercased with Locale.ROOT before it is compared with
                // each entry's key, so "Pdf" is compared as "pdf". A missing or unmatched type
                // gives null.
                val documentType = DocumentType.entries.firstOrNull {
                    it.key == requestedType?.lowercase(Locale.ROOT)
                }
                val clientMessage = call.argument<String>("clientMessage")
                val viewportArgs = call.argument<Map<String, Any?>>("viewport")

                // The viewport is used only when all four values are numbers and the size is positive
                val left = viewportArgs?.get("left") as? Number
                // Each later value is read only when the earlier ones are numbers. If any value is
                // missing or not numeric, the chain stops at null.
                val top = left?.let { viewportArgs["top"] as? Number }
                val width = top?.let { viewportArgs["width"] as? Number }
                val height = width?.let { viewportArgs["height"] as? Number }
                // Left and top may be zero or negative, but the size must be positive. For
                // example, left 10, top 20, width 0 and height 50 gives no viewport.
                val viewport = if (left != null && top != null && width != null && height != null &&
                    width.toDouble() > 0.0 && height.toDouble() > 0.0
                ) {
                    PreviewViewport(left.toDouble(), top.toDouble(), width.toDouble(), height.toDouble())
                } else {
                    null
                }

                val uri = url?.let { Uri.parse(it) }
                // The scheme comparison is exact, so only a URL written with lowercase "https"
                // passes. A URL without a parseable scheme falls through to the error at the end
                // of the branch.
                if (url != null && url.isNotBlank() && uri != null && uri.scheme == "https") {
                    val host = uri.host
                    if (host != null && host.isNotBlank()) {
                        // The type is checked only after the URL has passed, so an invalid URL
                        // reports the URL error first.
                        if (documentType == null) {
                            result.error("INVALID_ARGUMENTS", "Unsupported document preview type", null)
                            return
                        }
                        // PDF is the only type allowed without a clientMessage; every other type
                        // needs non-blank text.
                        if (documentType != DocumentType.PDF && clientMessage.isNullOrBlank()) {
                            result.error("INVALID_ARGUMENTS", "Preview metadata is required", null)
                            return
                        }
                        // The session receives the Result, so this branch does not reply itself.
                        // The host is already known to be non-blank here.
                        val session = DocumentPreview(
                            ownerActivity,
                            url,
                            uri.host ?: "",
                            documentType,
                            clientMessage,
                            viewport,
                            result,
                            DispatchFunction(0),
                        )
                        // Replace the open preview; the previous one is closed as superseded
                        val previous = synchronized(SessionHolder.lock) {
                            // Reading and replacing under the lock gives each of two overlapping
                            // opens a distinct previous session, so each old session is finished
                            // once.
                            val current = SessionHolder.currentSession
                            SessionHolder.currentSession = session
                            current
                        }
                        // The old session is finished through its own post, outside the lock.
                        previous?.post { previous.finish("superseded") }
                        // show runs on the activity's UI thread because this handler may run
                        // elsewhere.
                        ownerActivity.runOnUiThread { session.show() }
                        // Returning here skips the URL error below, which is reached only when the
                        // scheme or host check fails.
                        return
                    }
                }
                result.error("INVALID_ARGUMENTS", "A valid HTTPS preview URL is required", null)
            }

            "closeDocumentPreview" -> {
                // The current session is read but not cleared here.
                val session = synchronized(SessionHolder.lock) {
                    SessionHolder.currentSession
                }
                session?.post { session.finish("flutter-close") }
                // The reply is sent at once, whether or not a preview was open, and before the
                // session finishes.
                result.success(null)
            }

            "checkAndLogoutOnInvalidToken" -> {
                if (!isSdkReady(result)) return
                try {
                    val currentUser = IAMOAuth2SDK.getInstance(context).currentUser
                    // With nobody signed in, true is returned. An exception below also yields
                    // true.
                    if (currentUser == null) {
                        result.success(true)
                    } else {
                        // The check is made for the current user with INVALID_OAUTH_TOKEN as the
                        // reason, and LogoutCheckCallback sends the reply.
                        IAMOAuth2SDK.getInstance(context).checkAndLogout(
                            currentUser,
                            ForceTokenReason.INVALID_OAUTH_TOKEN,
                            LogoutCheckCallback(result),
                        )
                    }
                } catch (e: Exception) {
                    result.success(true)
                }
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Helpers
    // ──────────────────────────────────────────────────────────────────────────

    fun encodeBitmapToBase64(bitmap: Bitmap?): String? {
        // A null bitmap returns null, and so does any failure during compression or encoding.
        if (bitmap != null) {
            return try {
                val outputStream = ByteArrayOutputStream()
                // PNG is lossless, so Android ignores the quality value of 100 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                // NO_WRAP keeps the Base64 text on one line without line breaks.
                Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    /** Sends the signed-in users as a JSON array, only once per request. */
    fun sendSignedInUsers(
        listSent: AtomicBoolean,
        baseUsers: List<Map<String, Any?>>,
        users: List<*>,
        result: MethodChannel.Result,
    ) {
        // compareAndSet lets only the first caller through; later calls for the same request do
        // nothing. The reply is a JSON string such as [{"zuid":"1","displayName":"A",...}], not a
        // list.
        if (listSent.compareAndSet(false, true)) {
            val jsonList = baseUsers.map { JSONObject(it) }
            result.success(JSONArray(jsonList).toString())
        }
    }

    /**
     * Replies SSO_NOT_READY on the given Result when the flag is false, and callers must return
     * when this gives false. With no stored message, the text reads "SSO initialization failed:
     * Unknown error. ...".
     */
    private fun isSdkReady(result: MethodChannel.Result): Boolean {
        if (!MedscribeApplication.ssoInitialized) {
            val err = MedscribeApplication.ssoInitMessage ?: "Unknown error"
            result.error(
                "SSO_NOT_READY",
                "SSO initialization failed: $err. Please call ZohoSSOService.initialize() from Flutter.",
                null,
            )
            return false
        }
        return true
    }

    private fun handleTransformUrl(call: MethodCall, result: MethodChannel.Result) {
        if (!isSdkReady(result)) return
        try {
            val originalUrl = call.argument<String>("url")
            // A null or empty url is rejected before the SDK is called.
            if (originalUrl.isNullOrEmpty()) {
                result.error("INVALID_ARGUMENTS", "Missing required parameter: url", null)
                return
            }
            val transformedUrl = IAMOAuth2SDK.getInstance(context).transformURL(originalUrl)
            // When the SDK returns null, the original URL is sent back unchanged.
            result.success(transformedUrl ?: originalUrl)
        } catch (e: Exception) {
            // An exception also sends back the url argument, which is null when none was given,
            // instead of an error code.
            result.success(call.argument<String>("url"))
        }
    }
}
