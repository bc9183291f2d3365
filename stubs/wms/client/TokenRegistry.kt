/*
 * Stand-in (README: Stand-ins): the WMS client library's registry of sessions (by zuid) and of the
 * sessions waiting for a refreshed token (by token). connect opens a session's connection to the
 * WMS server (serverUrl, the stand-in server on this machine) on a thread of its own; a failed
 * connect is retried by the library's protocol code (MultiTypeHandler.scheduleReconnect).
 */
package wms.client

import app.compat.MultiTypeHandler
import app.event.EventListener
import app.timer.TokenListener
import socketerrors.WmsException
import wms.auth.TokenWaiter
import wms.options.WmsOptions
import java.util.Hashtable
import kotlin.concurrent.thread

object TokenRegistry {
    @JvmField var serverUrl = "tcp://localhost:8471"
    val sessions = Hashtable<String, TokenListener>()
    val listeners = Hashtable<String, TokenListener>()

    /** The app's connection callback and message listener outlive a removed session of the same user. */
    private val removed = Hashtable<String, TokenListener>()

    fun getSession(zuid: String): TokenListener = synchronized(sessions) {
        sessions.getOrPut(zuid) {
            TokenListener(zuid).also { s ->
                removed.remove(zuid)?.let { s.connectionListener = it.connectionListener; s.stateListener = it.stateListener }
            }
        }
    }

    fun closeSession(zuid: String?) {
        zuid?.let { sessions[it] }?.connection?.close()
    }

    fun removeSession(zuid: String?) {
        zuid?.let { sessions.remove(it)?.let { old -> removed[it] = old } }
    }

    fun connect(zuid: String?, waiter: TokenWaiter, events: EventListener, options: WmsOptions, params: Hashtable<String, String?>) {
        val session = getSession(zuid ?: throw WmsException("zuid missing"))
        session.token = waiter.token
        waiter.token?.let { listeners[it] = session }
        session.connectKey = "wmsid"
        session.connectValue = params["wmsid"]
        thread(isDaemon = true) {
            try {
                session.connection.connect(session.connectKey, session.connectValue)
            } catch (e: WmsException) {
                if (!session.stopped) MultiTypeHandler(session, 0).scheduleReconnect()
            }
        }
    }
}
