/*
 * Stand-in (README: Stand-ins) for the sign-in SDK: a plain local account store in the app's
 * shared preferences; no sign-in server is reached. Signing in (login screen, add account)
 * creates a user with an access token valid for an hour; getToken renews a missing or expired
 * token while the user stays signed in, and invalidateTokenCache drops them all. Each callback is
 * made once, on the main thread, after the call has returned.
 */
package com.zoho.accounts.zohoaccounts

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.format.DateUtils
import android.webkit.WebView
import auth.AuthListener
import com.zoho.accounts.zohoaccounts.constants.ForceTokenReason
import com.zoho.accounts.zohoaccounts.constants.IDPProvider
import com.zoho.accounts.zohoaccounts.utils.CheckAndLogoutCallBack
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import photo.PhotoFetchListener

/**
 * Keeps the accounts in shared preferences: a JSON array of user objects under "users", the
 * current user's zuid under "current" and the scopes from init under "scopes". The real SDK
 * instead signs users in through its sign-in server. Reads parse that array directly, while every
 * change goes through store, which loads the whole array, lets the caller edit it and writes it
 * all back. A token is a random UUID that expires an hour ahead, and tokenOf returns the stored
 * token while isValidToken finds it unexpired, renewing it otherwise. answer calls
 * onTokenFetchInitiated before returning and posts the result to the main looper.
 */
open class IAMOAuth2SDK(context: Context) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences("sign_in_accounts", Context.MODE_PRIVATE)
    private val main = Handler(Looper.getMainLooper())

    interface OnLogoutListener {
        fun onLogoutSuccess()
        fun onLogoutFailed()
    }

    companion object {
        fun getInstance(context: Context): IAMOAuth2SDK = IAMOAuth2SDKImpl(context)
    }

    fun init(clientId: String, appName: String, baseUrl: String, redirectUrl: String, scopes: String, flag: Boolean) {
        prefs.edit().putString("scopes", scopes).apply()
    }

    fun forceWebView(force: Boolean) {}

    private fun users(): MutableList<UserData> =
        JSONArray(prefs.getString("users", "[]")).let { all -> (0 until all.length()).mapTo(ArrayList()) { UserData(all.getJSONObject(it)) } }

    /** Reads the store, lets [change] edit it, writes it back and hands on what [change] gave. */
    private fun <T> store(change: (MutableList<UserData>) -> T): T {
        val all = users()
        return change(all).also { prefs.edit().putString("users", JSONArray(all.map { it.json }).toString()).apply() }
    }

    private fun renew(user: UserData): IAMToken {
        user.json.put("token", UUID.randomUUID().toString()).put("expiry", System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS)
        return user.token()!!
    }

    /** Tells [callback] the token [work] gives, or the error code it gives instead. */
    private fun answer(callback: IAMTokenCallback, work: () -> Any) {
        callback.onTokenFetchInitiated()
        main.post {
            val outcome = work()
            if (outcome is IAMToken) callback.onTokenFetchComplete(outcome) else callback.onTokenFetchFailed(outcome as IAMErrorCodes)
        }
    }

    private fun tokenOf(zuid: String?): Any = store { all ->
        all.find { it.zuid == zuid }?.let { user -> user.token()?.takeIf { isValidToken(it) } ?: renew(user) } ?: IAMErrorCodes.no_user
    }

    val currentUser: UserData? get() = users().find { it.zuid == prefs.getString("current", null) }
    val zohoCurrentUser: UserData? get() = currentUser

    fun setCurrentUser(user: UserData) = prefs.edit().putString("current", user.zuid).apply()

    fun getUser(zuid: String): UserData? = users().find { it.zuid == zuid }

    fun getAllSignedInUsers(): List<UserData?>? = users()

    fun isUserSignedIn(zuid: String) = getUser(zuid) != null

    fun isUserSignedIn() = currentUser != null

    fun getToken(callback: IAMTokenCallback) = answer(callback) { tokenOf(prefs.getString("current", null)) }

    fun getToken(user: UserData, callback: IAMTokenCallback) = answer(callback) { tokenOf(user.zuid) }

    fun getTokenForWMS(callback: IAMTokenCallback) = getToken(callback)

    fun isValidToken(token: IAMToken) = users().any { it.json.optString("token") == token.token && it.json.optLong("expiry") > System.currentTimeMillis() }

    fun invalidateTokenCache() = store { all -> all.forEach { it.json.remove("token") } }

    fun reAuthenticate(user: UserData, s: String, callback: IAMTokenCallback) =
        answer(callback) { store { all -> all.find { it.zuid == user.zuid }?.let(::renew) ?: IAMErrorCodes.no_user } }

    /** Signs a new user in: the store's next zuid, with a token for the scopes set at init. */
    fun presentLoginScreen(activity: Activity, callback: IAMTokenCallback) = answer(callback) {
        store { all ->
            val zuid = ((all.maxOfOrNull { it.zuid!!.toLong() } ?: 1000L) + 1).toString()
            val user = UserData(JSONObject().put("zuid", zuid).put("firstName", "User").put("lastName", zuid)
                .put("displayName", "User $zuid").put("email", "user$zuid@localhost").put("scopes", prefs.getString("scopes", "")))
            all += user
            setCurrentUser(user)
            renew(user)
        }
    }

    fun addNewAccount(activity: Activity, callback: IAMTokenCallback) = presentLoginScreen(activity, callback)

    fun presentIdpLoginScreen(activity: Activity, callback: IAMTokenCallback, provider: IDPProvider) = presentLoginScreen(activity, callback)

    fun presentWeChatLogin(activity: Activity, appId: String?, callback: IAMTokenCallback) = presentLoginScreen(activity, callback)

    /** A list of the signed-in users' emails and "Add account"; a choice makes that user current, closing it cancels. */
    fun presentAccountChooser(activity: Activity, callback: IAMTokenCallback) {
        val all = users()
        var chosen = false
        AlertDialog.Builder(activity).setTitle("Choose an account")
            .setItems((all.map { it.email } + "Add account").toTypedArray()) { _, which ->
                chosen = true
                if (which < all.size) setCurrentUser(all[which]).also { getToken(all[which], callback) } else addNewAccount(activity, callback)
            }
            .setOnDismissListener { if (!chosen) callback.onTokenFetchFailed(IAMErrorCodes.user_cancelled) }
            .show()
    }

    private fun remove(zuid: String?) = store { all -> all.removeAll { it.zuid == zuid } }

    fun logoutAndRemoveCurrentUser(flag: Boolean, listener: OnLogoutListener) {
        val zuid = prefs.getString("current", null)
        main.post { if (remove(zuid)) listener.onLogoutSuccess() else listener.onLogoutFailed() }
    }

    fun logoutAndRemove(user: UserData, listener: OnLogoutListener) =
        main.post { if (remove(user.zuid)) listener.onLogoutSuccess() else listener.onLogoutFailed() }

    fun closeAccount(activity: Activity, user: UserData, callback: IAMTokenCallback) =
        answer(callback) { tokenOf(user.zuid).also { remove(user.zuid) } }

    /** Keeps a user whose token is valid; logs out one whose token is missing or expired. */
    fun checkAndLogout(user: UserData, reason: ForceTokenReason, callback: CheckAndLogoutCallBack) = main.post {
        val token = getUser(user.zuid!!)?.token()?.takeIf { isValidToken(it) }
        if (token != null) callback.retainUser(token) else remove(user.zuid).also { callback.logoutUser() }
    }

    fun isEnhanceNeeded(user: UserData) = !user.json.optString("scopes").split(",").containsAll(prefs.getString("scopes", "")!!.split(","))

    /** Grants [user] the [scopes] with a new token. */
    fun enhanceToken(user: UserData, scopes: String) {
        store { all -> all.find { it.zuid == user.zuid }?.let { found -> renew(found.also { it.json.put("scopes", scopes) }) } }
    }

    fun transformURL(url: String): String? = url

    fun showAccountLock(activity: Activity, flag: Boolean, listener: AuthListener) = main.post { listener.onAuthenticationSuccess() }

    val isDeviceRooted: Boolean get() = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }
    val isEmulator: Boolean get() = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE in setOf("goldfish", "ranchu")
    val isDebuggingEnable: Boolean get() = Settings.Global.getInt(appContext.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1

    fun openWebSessionUrl(url: String, user: UserData, callback: IAMTokenCallback, webView: WebView) {
        webView.loadUrl(url)
        getToken(user, callback)
    }

    fun handleRedirection(activity: Activity) {}
}

class IAMOAuth2SDKImpl(context: Context) : IAMOAuth2SDK(context) {
    fun internalPresentSignUpScreen(activity: Activity, callback: IAMTokenCallback?, params: Map<String, String>?) {
        if (callback != null) presentLoginScreen(activity, callback)
    }

    companion object {
        var googleNativeSIgnInCallback: IAMTokenCallback? = null

        fun getInstance(context: Context) = IAMOAuth2SDKImpl(context)
    }
}

class IAMToken(val token: String?, val expiresIn: Long)

enum class IAMErrorCodes(val description: String?) {
    user_cancelled("The user closed the screen"),
    google_sign_in_failed("Google sign-in failed"),
    no_user("No such signed-in user");

    private var cause: Throwable? = null

    fun setTrace(throwable: Throwable) {
        cause = throwable
    }
}

/** A signed-in user as the store keeps it; the photo is a small bitmap in a colour of its own. */
class UserData internal constructor(internal val json: JSONObject) {
    val zuid: String? get() = json.optString("zuid")
    val displayName: String? get() = json.optString("displayName")
    val email: String? get() = json.optString("email")
    val firstName: String? get() = json.optString("firstName")
    val lastName: String? get() = json.optString("lastName")

    internal fun token() = json.optString("token").takeIf { it.isNotEmpty() }?.let { IAMToken(it, json.getLong("expiry") - System.currentTimeMillis()) }

    fun getPhoto(context: Context, listener: PhotoFetchListener) {
        val photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF000000.toInt() or zuid.hashCode()) }
        Handler(Looper.getMainLooper()).post { listener.photoFetchComplete(photo, true) }
    }
}
