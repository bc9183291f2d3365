/*
 * Dispatches Flutter platform-channel calls to analytics, screen timing, the remote logger, remote
 * config and settings or consent screens. Each branch checks its arguments first and returns
 * straight after an INVALID_ARGUMENTS reply, so no branch answers twice. Work launched on IO
 * coroutines is not awaited: the reply goes out while that work may still run. The two
 * remote-config fetches do not reply themselves; they hand result to a ResultCallback.
 * trackScreenEnter and trackScreenExit share screenStartTimes, keyed by a Dart-supplied token. The
 * companion helpers filter Flutter maps down to primitive values and convert tracking-state names
 * in both directions.
 */
package app.zennonix.flutter

import android.content.Intent
import androidx.lifecycle.f0_2
import app.analytics.ConsentDialogs
import app.analytics.CustomEventTracker
import app.analytics.ScreenEventStore
import app.analytics.ScreenTimerTracker
import app.feedback.shake.FeedbackHelper
import app.listener.ZennonixUserProperty
import app.listener.fetchStoredValue
import app.listener.TrackingState
import app.listener.UserClearTask
import app.listener.UserOrgSyncTask
import app.listener.UserPropertiesSyncTask
import app.listener.UserResetTask
import app.office.ResultCallback
import app.session.RemoteConfigLoader
import app.session.ResolveAndDispatchLambda
import app.util.ZennonixUtil
import com.zoho.zennonix.crash.ZennonixCrashTracker
import com.zoho.zennonix.crash.ZennonixNonFatals
import com.zoho.zennonix.analytics.AnalyticsSettingsActivity
import com.zoho.healthgrid.medscribe.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.ZennonixLogger
import org.json.JSONObject

/**
 * Routes each Flutter method name to an analytics call and replies once through result. Unknown
 * names get notImplemented, and any exception thrown synchronously becomes an ZENNONIX_ERROR reply.
 */
class ZennonixMethodHandler(val activity: MainActivity) : MethodChannel.MethodCallHandler {

    /**
     * Concurrent map from screen token to the enter timestamp in epoch milliseconds.
     * trackScreenEnter writes it, and trackScreenExit removes it when Dart passes no trackerId.
     */
    val screenStartTimes = ConcurrentHashMap<String, Long>()

    // The task objects are suspend lambdas run as the coroutine body.
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only exceptions thrown on this thread are caught. Failures inside launched coroutines or
        // later callbacks never reach the catch below.
        try {
            when (call.method) {
                "trackUserLogin" -> {
                    val userId = call.argument<String>("userId")
                    val orgId = call.argument<String>("orgId")
                    // The org sync needs both ids. The login event and the true reply happen
                    // whether or not the sync is launched.
                    if (!orgId.isNullOrBlank() && !userId.isNullOrBlank()) {
                        // A fresh scope is created and not kept, so nothing here can cancel or
                        // await the job.
                        CoroutineScope(Dispatchers.IO).launch(block = UserOrgSyncTask(userId, orgId, null))
                    }
                    CustomEventTracker.trackCustomEvent("AP_USER_LOGIN", "AP_USER_LIFE_CYCLE", null)
                    result.success(true)
                }
                "clearUser" -> {
                    val userId = call.argument<String>("userId")
                    val orgId = call.argument<String>("orgId")
                    // The full reset runs only when both ids are null or blank. Otherwise the
                    // clear runs with a missing id replaced by an empty string; for example userId
                    // "u1" with no orgId gives UserClearTask("u1", "").
                    if (userId.isNullOrBlank() && orgId.isNullOrBlank()) {
                        CoroutineScope(Dispatchers.IO).launch(block = UserResetTask(2, null))
                    } else {
                        CoroutineScope(Dispatchers.IO).launch(block = UserClearTask(userId ?: "", orgId ?: "", null))
                    }
                    CustomEventTracker.trackCustomEvent("AP_USER_LOGOUT", "AP_USER_LIFE_CYCLE", null)
                    result.success(true)
                }
                "getCurrentUser" -> {
                    // runBlocking holds the calling thread until fetchStoredValue returns.
                    // Method-channel handlers run on the platform main thread by default, so a
                    // slow read delays the UI.
                    result.success(runBlocking { fetchStoredValue() })
                }
                // ── Screen tracking ────────────────────────────────
                "trackScreenEnter" -> {
                    val screenName = call.argument<String>("screenName")
                    val token = call.argument<String>("token")
                    if (screenName.isNullOrBlank() || token.isNullOrBlank()) {
                        result.error("INVALID_ARGUMENTS", "screenName and token are required", null)
                        return
                    }
                    f0_2.n()
                    val tracker = ScreenTimerTracker.screenTracker()
                    // The same timestamp is used as the screenEntries key, stored under the token,
                    // and returned to Dart. Dart can later send it back as trackerId.
                    val now = System.currentTimeMillis()
                    tracker.screenEntries.put(now, ScreenEventStore.createEntry(screenName, now))
                    tracker.currentScreen = screenName
                    // If the same token enters again before it exits, its earlier start time is
                    // overwritten.
                    screenStartTimes[token] = now
                    result.success(now)
                }
                "trackScreenExit" -> {
                    val token = call.argument<String>("token")
                    if (token.isNullOrBlank()) {
                        result.error("INVALID_ARGUMENTS", "token is required", null)
                        return
                    }
                    // Accepted as Number because the Flutter codec delivers small Dart ints as
                    // Integer and larger ones as Long.
                    val argTs = call.argument<Number>("trackerId")?.toLong()
                    // An explicit trackerId takes priority. For example, trackerId 1700 ends the
                    // screen that started at 1700 and leaves the token's stored entry in place.
                    // Without a trackerId, the token's entry is removed and used instead.
                    val startTime = argTs ?: screenStartTimes.remove(token)
                    // An unknown token with no trackerId ends no screen but still gets a null
                    // success, so Dart sees no error.
                    if (startTime == null) {
                        result.success(null)
                        return
                    }
                    ScreenTimerTracker.screenTracker().endScreen(startTime)
                    f0_2.n()
                    result.success(null)
                }
                // ── Feedback ───────────────────────────────────────
                "openFeedback" -> {
                    FeedbackHelper.startFeedbackActivity(activity, "0")
                    result.success(null)
                }
                // ── Remote logger control ─────────────────────────
                "isRemoteLoggerEnabled" -> {
                    result.success(ZennonixLogger.isEnabled())
                }
                "flushRemoteLogs" -> {
                    // true is returned as soon as the flush is queued, not when it completes.
                    CoroutineScope(Dispatchers.IO).launch { flushRemoteLogs() }
                    result.success(true)
                }
                "disableRemoteLogger" -> {
                    ZennonixLogger.disable()
                    result.success(true)
                }
                "enableRemoteLogger" -> {
                    // Enabling sets two pieces of state, the module flag and the disabled field,
                    // while disabling is a single call. Keep both in step if either changes.
                    ZennonixLogger.loggerModule.setActive(true)
                    ZennonixLogger.disabled = false
                    result.success(true)
                }
                // ── Settings/popups ───────────────────────────────
                "openSettings" -> {
                    activity.startActivity(Intent(activity, AnalyticsSettingsActivity::class.java))
                    result.success(null)
                }
                "showReview" -> {
                    ConsentDialogs.showInfoDialog(activity)
                    result.success(null)
                }
                "showConsent" -> {
                    // With no showOnlyOnce argument, the dialog behaves as if true had been
                    // passed.
                    val showOnlyOnce = call.argument<Boolean>("showOnlyOnce") ?: true
                    ConsentDialogs.showConsentDialog(activity, showOnlyOnce)
                    result.success(null)
                }
                "showCrashPrompt" -> {
                    ZennonixCrashTracker.showCrashPopup(activity)
                    result.success(null)
                }
                // ── User state ────────────────────────────────────
                "setTrackingState" -> {
                    val stateName = call.argument<String>("state")
                    // A missing or misspelled name resolves to UNKNOWN, and that state is stored.
                    // The reply echoes the resolved state, so "foo" yields "unknown" and Dart can
                    // detect the mismatch.
                    val trackingState = trackingStateFromName(stateName)
                    ZennonixUtil.getInstance().setTrackingState(trackingState.value)
                    result.success(trackingStateName(trackingState))
                }
                "getTrackingState" -> {
                    val value = ZennonixUtil.getInstance().getTrackingState()
                    // The stored int is matched against each enum value. A value with no matching
                    // constant is reported as "unknown".
                    result.success(trackingStateName(TrackingState.entries.firstOrNull { it.value == value } ?: TrackingState.UNKNOWN))
                }
                // ── Core analytics ────────────────────────────────
                "setUser" -> {
                    val userId = call.argument<String>("userId")
                    if (userId.isNullOrBlank()) {
                        result.error("INVALID_ARGUMENTS", "userId is required", null)
                        return
                    }
                    val orgId = call.argument<String>("orgId")
                    val properties = call.argument<Map<String, Any?>>("properties") ?: emptyMap()
                    // Nulls, lists and nested maps are dropped before syncing, so Dart may see
                    // true even when some properties were discarded.
                    val userProperties = toUserProperties(properties)
                    // The properties sync and the org sync run as independent coroutines, so
                    // neither is ordered after the other.
                    CoroutineScope(Dispatchers.IO).launch(block = UserPropertiesSyncTask(userId, userProperties, null))
                    if (!orgId.isNullOrBlank()) {
                        CoroutineScope(Dispatchers.IO).launch(block = UserOrgSyncTask(userId, orgId, null))
                    }
                    result.success(true)
                }
                "logEvent" -> {
                    val eventName = call.argument<String>("eventName")
                    val groupName = call.argument<String>("groupName")
                    if (eventName.isNullOrBlank() || groupName.isNullOrBlank()) {
                        result.error("INVALID_ARGUMENTS", "eventName and groupName are required", null)
                        return
                    }
                    val properties = call.argument<Map<String, Any?>>("properties")
                    // Only a missing or empty map sends null. A map whose values are all
                    // non-primitive still produces an empty JSONObject rather than null.
                    if (properties.isNullOrEmpty()) {
                        CustomEventTracker.trackCustomEvent(eventName, groupName, null)
                    } else {
                        CustomEventTracker.trackCustomEvent(eventName, groupName, toJsonObject(properties))
                    }
                    result.success(true)
                }
                "trackException" -> {
                    val exception = call.argument<String>("exception")
                    if (exception.isNullOrBlank()) {
                        result.error("INVALID_ARGUMENTS", "exception is required", null)
                        return
                    }
                    val stackTrace = call.argument<String>("stackTrace")
                    val properties = call.argument<Map<String, Any?>>("properties")
                    // The Dart error text becomes the message. Without a stackTrace argument, the
                    // throwable keeps the Kotlin stack captured here, inside this handler.
                    val throwable = Exception(exception)
                    if (stackTrace != null) {
                        // The whole Dart trace is squeezed into one synthetic frame. Its method
                        // name holds the first 200 characters, the file name is "dart" and the
                        // line number is 0.
                        throwable.stackTrace = arrayOf(StackTraceElement("Flutter", stackTrace.take(200), "dart", 0))
                    }
                    if (properties.isNullOrEmpty()) {
                        ZennonixNonFatals.recordNonFatal(throwable, null)
                    } else {
                        ZennonixNonFatals.recordNonFatal(throwable, toJsonObject(properties))
                    }
                    result.success(true)
                }
                // ── Remote logger ─────────────────────────────────
                "remoteLog" -> {
                    val message = call.argument<String>("message")
                    if (message.isNullOrBlank()) {
                        result.error("INVALID_ARGUMENTS", "message is required", null)
                        return
                    }
                    // A missing tag falls back to the handler name, and a missing or unrecognised
                    // level logs at debug.
                    val tag = call.argument<String>("tag") ?: "ZennonixHandler"
                    when (call.argument<String>("level")) {
                        "verbose" -> ZennonixLogger.verbose(tag, message)
                        "debug" -> ZennonixLogger.debug(tag, message)
                        "info" -> ZennonixLogger.info(tag, message)
                        "warning" -> ZennonixLogger.warning(tag, message)
                        "error" -> ZennonixLogger.error(tag, message)
                        else -> ZennonixLogger.debug(tag, message)
                    }
                    result.success(true)
                }
                // ── Remote config ─────────────────────────────────
                "fetchRemoteConfigValues" -> {
                    val params = call.argument<HashMap<String, String>>("params")
                    if (params.isNullOrEmpty()) {
                        result.error("INVALID_ARGUMENTS", "params is required", null)
                        return
                    }
                    // coldFetch defaults to false and fallbackWithOffline to true, the same as in
                    // fetchRemoteConfigValue below.
                    val coldFetch = call.argument<Boolean>("coldFetch") ?: false
                    val fallbackWithOffline = call.argument<Boolean>("fallbackWithOffline") ?: true
                    // No reply is sent in this branch. result is passed to ResultCallback, so an
                    // exception thrown later inside the fetch cannot reach the catch below.
                    RemoteConfigLoader.launchFetch(params, ResultCallback(result, 2), coldFetch, fallbackWithOffline)
                }
                "fetchRemoteConfigValue" -> {
                    val key = call.argument<String>("key")
                    if (key.isNullOrBlank()) {
                        result.error("INVALID_ARGUMENTS", "key is required", null)
                        return
                    }
                    val coldFetch = call.argument<Boolean>("coldFetch") ?: false
                    val fallbackWithOffline = call.argument<Boolean>("fallbackWithOffline") ?: true
                    val callback = ResultCallback(result, 1)
                    // Runs on RemoteConfigLoader's own dispatcher instead of Dispatchers.IO, and
                    // again leaves the reply to the callback.
                    CoroutineScope(RemoteConfigLoader.ioDispatcher).launch(
                        block = ResolveAndDispatchLambda(coldFetch, fallbackWithOffline, key, callback, null)
                    )
                }
                "setRemoteConfigCondition" -> {
                    val key = call.argument<String>("key")
                    val value = call.argument<String>("value")
                    if (key.isNullOrBlank() || value.isNullOrBlank()) {
                        result.error("INVALID_ARGUMENTS", "key and value are required", null)
                        return
                    }
                    // Any earlier list for this key is replaced by a single-element list, never
                    // appended to.
                    RemoteConfigLoader.criteriaValues.put(key, listOf(value))
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            // localizedMessage can be null, in which case the error reaches Dart with a null
            // message.
            result.error("ZENNONIX_ERROR", e.localizedMessage, null)
        }
    }

    companion object {
        @JvmStatic
        fun toUserProperties(properties: Map<String, Any?>): ZennonixUserProperty {
            // A linked map keeps the Flutter map's order. Only String, Boolean and Number values
            // survive; for example {"age": 30, "tags": ["a"], "x": null} becomes {"age": 30}.
            val supported = linkedMapOf<String, Any>()
            properties.forEach { (key, value) ->
                when (value) {
                    is String, is Boolean, is Number -> supported[key] = value
                }
            }
            return ZennonixUserProperty(supported)
        }

        @JvmStatic
        fun toJsonObject(properties: Map<String, Any?>): JSONObject {
            // The filter matches toUserProperties, so both paths drop the same value types. Keep
            // them aligned when adding types.
            val jsonObject = JSONObject()
            properties.forEach { (key, value) ->
                when (value) {
                    is String, is Boolean, is Number -> jsonObject.put(key, value)
                }
            }
            return jsonObject
        }

        @JvmStatic
        fun trackingStateFromName(name: String?): TrackingState {
            // Matching is exact and case-sensitive. null and any other string map to UNKNOWN.
            return when (name) {
                "usageCrashWithPii" -> TrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII
                "usageCrashWithoutPii" -> TrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII
                "usageOnlyWithPii" -> TrackingState.ONLY_USAGE_TRACKING_WITH_PII
                "usageOnlyWithoutPii" -> TrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII
                "crashOnlyWithPii" -> TrackingState.ONLY_CRASH_TRACKING_WITH_PII
                "crashOnlyWithoutPii" -> TrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII
                "noTracking" -> TrackingState.NO_TRACKING
                else -> TrackingState.UNKNOWN
            }
        }

        @JvmStatic
        fun trackingStateName(state: TrackingState): String {
            // Used as an expression over the enum, this when must cover every constant, so adding
            // a TrackingState fails to compile until it gets a name here. Every state except
            // UNKNOWN round-trips through trackingStateFromName; "unknown" returns UNKNOWN via
            // that function's else branch.
            return when (state) {
                TrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII -> "usageCrashWithPii"
                TrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII -> "usageCrashWithoutPii"
                TrackingState.ONLY_USAGE_TRACKING_WITH_PII -> "usageOnlyWithPii"
                TrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII -> "usageOnlyWithoutPii"
                TrackingState.ONLY_CRASH_TRACKING_WITH_PII -> "crashOnlyWithPii"
                TrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII -> "crashOnlyWithoutPii"
                TrackingState.NO_TRACKING -> "noTracking"
                TrackingState.UNKNOWN -> "unknown"
            }
        }
    }
}
