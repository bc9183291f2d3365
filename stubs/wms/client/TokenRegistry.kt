/*
 * Stand-in (README: Stand-ins): the WMS client library's registry of sessions (by zuid) and of the
 * sessions waiting for a refreshed token (by token). connect opens a session's connection to the
 * WMS server (serverUrl, the stand-in server on this machine) on a thread of its own; a failed
 * connect is retried by the library's protocol code (MultiTypeHandler.scheduleReconnect).
 */
package wms.client

import app.compat.MultiTypeHandler
import app.event.EventListener
import app.timer.WmsSession
import socketerrors.WmsException
import wms.auth.TokenWaiter
import wms.options.WmsOptions
import java.util.Hashtable
import kotlin.concurrent.thread

object TokenRegistry {
    @JvmField var serverUrl = "tcp://localhost:8471"
    val sessions = Hashtable<String, WmsSession>()
    val listeners = Hashtable<String, WmsSession>()

    /** The app's connection callback and message listener outlive a removed session of the same user. */
    private val removed = Hashtable<String, WmsSession>()

    fun getSession(zuid: String): WmsSession = synchronized(sessions) {
        sessions.getOrPut(zuid) {
            WmsSession(zuid).also { session ->
                removed.remove(zuid)?.let { session.connectionListener = it.connectionListener; session.messageListener = it.messageListener }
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
