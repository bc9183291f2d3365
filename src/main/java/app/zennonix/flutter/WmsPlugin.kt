/*
 * Bridges Flutter method and event channels to the WMS client held in TokenRegistry. A connect
 * call keeps its Flutter result in pendingResult and registers connection, message and chat
 * listeners on the session. It then asks IAMOAuth2SDK for a token, and WmsTokenCallback and
 * ConnectRunnable carry the flow on. zuid, pendingResult and timeoutTask are the shared connection
 * state. Every path here that ends a connect attempt cancels the timeout before answering, and in
 * the code shown pendingResult is only ever rejected. Connection changes reach Flutter as JSON
 * strings on the event stream.
 */
package app.zennonix.flutter

import wms.transport.WmsWriteTask
import wms.client.TokenRegistry
import app.timer.WmsSession
import app.util.ApkLibFinder
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.healthgrid.medscribe.MainActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import android.os.Handler
import android.os.Looper
import android.util.Log
import logging.ZennonixLogger as AppLog
import org.json.JSONObject

class WmsPlugin(val activity: MainActivity) : MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler {

    /**
     * Main-looper handler that runs the connect timeout and the work posted by the token callback,
     * so connection state changes on one thread.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    /**
     * The Flutter result of the connect call still in flight; each site clears it before answering
     * it, so it is answered at most once.
     */
    @JvmField var pendingResult: MethodChannel.Result? = null
    /**
     * ZUID of the current connection; failConnect leaves it set, so the next connect still tears
     * that session down.
     */
    var zuid: String? = null
    /**
     * Null while Flutter is not listening; sendConnectionState then drops its event.
     */
    var eventSink: EventChannel.EventSink? = null
    val authCallbacks = SessionWrapper(this)
    @JvmField var timeoutTask: SessionTimeoutRunnable? = null

    /** Set from Flutter through setAppBackground; true while the app is in the background. */
    @JvmField var inBackground = false

    /**
     * Removes the timeout first so it cannot fire after the failure is reported. It then rejects
     * the pending result with CONNECT_FAILED and emits a disconnected state.
     */
    fun failConnect(message: String) {
        timeoutTask?.let { handler.removeCallbacks(it) }
        timeoutTask = null
        val pending = pendingResult
        pendingResult = null
        pending?.error("CONNECT_FAILED", message, null)
        AppLog.error("WMS", "[WMS-Native] Connection failure: $message")
        sendConnectionState(false)
    }

    /**
     * Tears down the session for existingZuid and fetches a new token, which leads back into
     * ConnectRunnable. Each teardown step has its own try, so a failing stop does not skip close
     * or remove.
     */
    fun restartConnection(existingZuid: String?) {
        timeoutTask?.let { handler.removeCallbacks(it) }
        timeoutTask = null
        try {
            if (existingZuid != null) {
                TokenRegistry.getSession(existingZuid).stop()
            } else {
                TokenRegistry.sessions
            }
        } catch (e: Exception) {
            e.message
        }
        try {
            TokenRegistry.closeSession(existingZuid)
        } catch (e: Exception) {
            e.message
        }
        try {
            TokenRegistry.removeSession(existingZuid)
        } catch (e: Exception) {
            e.message
        }
        IAMOAuth2SDK.getInstance(activity).getTokenForWMS(
            WmsTokenCallback(this, existingZuid, ApkLibFinder(22))
        )
    }

    /**
     * Sends the map as a JSON string under "data", with an empty zuid when none is set; any error
     * while building or sending is ignored.
     */
    fun sendConnectionState(connected: Boolean) {
        try {
            val map = mapOf(
                "type" to "connection_state",
                "connected" to connected,
                "zuid" to (zuid ?: ""),
            )
            eventSink?.success(mapOf("data" to JSONObject(map).toString()))
        } catch (_: Exception) {}
    }

    // EventChannel.StreamHandler
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "connect" -> {
                val zuidArg = call.argument<String>("zuid")
                if (zuidArg == null) {
                    result.error("NO_ZUID", "ZUID missing", null)
                    return
                }
                val domain = call.argument<String>("domain") ?: "wms"
                val subdomain = call.argument<String>("subdomain") ?: "cloud.example"

                // A new connect supersedes one that is pending or connected. The old timeout is
                // cancelled, the old Flutter result is rejected, and the old session is stopped,
                // closed and removed, so none of them outlives the new attempt.
                if (pendingResult != null || zuid != null) {
                    timeoutTask?.let { handler.removeCallbacks(it) }
                    timeoutTask = null
                    pendingResult?.error("CONNECT_SUPERSEDED", "Replaced by new connect", null)
                    pendingResult = null
                    zuid?.let {
                        try {
                            TokenRegistry.getSession(it).stop()
                            TokenRegistry.closeSession(it)
                            TokenRegistry.removeSession(it)
                        } catch (e: Exception) {
                            e.message
                        }
                    }
                }

                pendingResult = result
                zuid = zuidArg

                // Listeners are attached before the token fetch, so they are in place when
                // ConnectRunnable connects.
                TokenRegistry.getSession(zuidArg).connectionListener = WmsCallback(subdomain, domain, this@WmsPlugin, zuidArg)
                TokenRegistry.getSession(zuidArg).messageListener = WmsMessageListener(this@WmsPlugin)
                val chatListener = WmsChatListener()
                val watchStreamId = 1
                // Clears and drops any listener list left on watchStreamId by an earlier connect,
                // so the list rebuilt below holds only the new chat listener.
                run {
                    val sessions = TokenRegistry.sessions
                    if (sessions.containsKey(zuidArg)) {
                        val streamListeners = (sessions.get(zuidArg) as WmsSession).listeners
                        if (streamListeners.containsKey(watchStreamId)) {
                            (streamListeners.get(watchStreamId) as? ArrayList<Any>)?.clear()
                            streamListeners.remove(watchStreamId)
                        }
                    }
                }
                // Creates the list when it is absent; if the stored value is not an ArrayList, the
                // cast yields null and the chat listener is not registered.
                run {
                    val existing = TokenRegistry.getSession(zuidArg).listeners
                    val streamList: ArrayList<Any>? = if (existing.containsKey(watchStreamId)) {
                        @Suppress("UNCHECKED_CAST")
                        existing.get(watchStreamId) as? ArrayList<Any>
                    } else {
                        ArrayList()
                    }
                    if (streamList != null && !streamList.contains(chatListener)) {
                        streamList.add(chatListener)
                        existing[watchStreamId] = streamList
                    }
                }

                IAMOAuth2SDK.getInstance(activity).getTokenForWMS(
                    WmsTokenCallback(this@WmsPlugin, zuidArg, ApkLibFinder(22))
                )
            }

            "disconnect" -> {
                val zuidArg = call.argument<String>("zuid")
                if (zuidArg == null) {
                    result.error("NO_ZUID", "ZUID missing", null)
                    return
                }
                // Tears down the session for the given zuid, even if it differs from the stored
                // one. It always clears the stored connection state and rejects any pending
                // connect before answering true.
                timeoutTask?.let { handler.removeCallbacks(it) }
                timeoutTask = null
                pendingResult?.error("DISCONNECTED", "Disconnect while connecting", null)
                pendingResult = null
                zuid = null

                TokenRegistry.getSession(zuidArg).stop()
                TokenRegistry.closeSession(zuidArg)
                TokenRegistry.removeSession(zuidArg)
                sendConnectionState(false)
                result.success(true)
            }

            "forceReconnect" -> {
                // Works from the stored zuid, not an argument; with no connection it answers null
                // rather than false.
                val zuidArg = zuid
                if (zuidArg == null) {
                    result.success(null)
                    return
                }
                restartConnection(zuidArg)
                result.success(true)
            }

            "isConnected" -> {
                // False when no zuid is stored or no session is registered for it; otherwise the
                // session's state value decides.
                val connected = zuid?.let {
                    val sessions = TokenRegistry.sessions
                    sessions.containsKey(it) && (sessions.get(it) as WmsSession).state == 4
                } ?: false
                result.success(connected)
            }

            "hold" -> {
                val zuidArg = zuid
                if (zuidArg == null) {
                    result.success(null)
                    return
                }
                // Answers true even when no session is registered; null signals that an exception
                // occurred.
                try {
                    val sessions = TokenRegistry.sessions
                    if (sessions.containsKey(zuidArg)) {
                        (sessions.get(zuidArg) as WmsSession).hold()
                    }
                    result.success(true)
                } catch (e: Exception) {
                    e.message
                    result.success(null)
                }
            }

            "resume" -> {
                val zuidArg = zuid
                if (zuidArg == null) {
                    result.success(null)
                    return
                }
                try {
                    val sessions = TokenRegistry.sessions
                    if (sessions.containsKey(zuidArg)) {
                        val wmsSession = sessions.get(zuidArg) as WmsSession
                        try {
                            // Skipped when state is 2. Otherwise the session is unpaused, a resume
                            // write is queued if the writer is open, and the token refresh is
                            // scheduled with zero delay.
                            if (wmsSession.state != 2) {
                                wmsSession.paused = false
                                val connection = wmsSession.connection
                                val writer = connection.writer
                                // Queue a resume write on an open connection
                                if (writer != null && writer.isOpen()) {
                                    try {
                                        writer.mode = 1
                                        writer.queue.put(
                                            WmsWriteTask(writer, 1, ",")
                                        )
                                    } catch (e: Exception) {
                                        Log.getStackTraceString(e)
                                    }
                                }
                                val tokenRefresh = connection.auth
                                if (tokenRefresh != null) {
                                    tokenRefresh.schedule(0L, true)
                                }
                            }
                        } catch (_: Exception) {}
                    }
                    // Errors inside the resume steps are swallowed, so this answers true unless
                    // reading the session map itself fails.
                    result.success(true)
                } catch (e: Exception) {
                    e.message
                    result.success(null)
                }
            }

            "updateNetworkStatus" -> {
                // Acknowledged without changing any state.
                result.success(true)
            }

            "setAppBackground" -> {
                // A missing argument counts as foreground.
                inBackground = call.argument<Boolean>("inBackground") ?: false
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }
}
