/*
 * Stand-in (README: Stand-ins): the WMS client library's transport: JSON lines over TCP to the WMS
 * server at url. It sends a hello line (zuid, token and the connect parameter), then hands each
 * line the server sends, as a Hashtable, to the library's protocol code (MultiTypeHandler.handleMessage);
 * when the connection ends it tells the session's connection callback. Writes go through the
 * writer's queue.
 */
package wms.transport

import app.compat.MultiTypeHandler
import app.timer.WmsSession
import org.json.JSONArray
import org.json.JSONObject
import socketerrors.WmsException
import wms.auth.TokenRefresh
import wms.client.TokenRegistry
import java.io.IOException
import java.io.OutputStream
import java.net.Socket
import java.net.URI
import java.util.Hashtable
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

class WmsConnection(val session: WmsSession) {
    var url: String = TokenRegistry.serverUrl
    var connectionConfig: Any? = null
    @Volatile var socket: Socket? = null
    @Volatile var writer: WmsWriter? = null
    val auth = TokenRefresh()

    /** Opens the connection unless it is open; a failure throws WmsException. */
    fun connect(key: String?, value: String?) {
        val opened: Socket
        synchronized(this) {
            if (session.stopped) throw WmsException("session stopped")
            if (socket?.isClosed == false) return
            val uri = URI(url)
            opened = try { Socket(uri.host, uri.port) } catch (e: IOException) { throw WmsException(e.message) }
            socket = opened
            session.connectTime = System.currentTimeMillis()
            val hello = JSONObject().put("zuid", session.zuid).put("token", session.token)
            if (key != null) hello.put(key, value)
            writer = WmsWriter(opened.getOutputStream()).apply { start(); queue.put(WmsWriteTask(this, 0, hello.toString())) }
            session.state = 4
            session.connected = true
        }
        thread(isDaemon = true) { read(opened) }
    }

    private fun read(from: Socket) {
        try {
            from.getInputStream().bufferedReader().forEachLine { MultiTypeHandler(session, 0).handleMessage(frame(JSONObject(it))) }
        } catch (_: IOException) {
        }
        close()
        writer?.close()
        session.state = 0
        session.connected = false
        session.connectionListener?.onDisconnect(session.stopped)
    }

    fun close() {
        try { socket?.close() } catch (_: IOException) {}
    }

    companion object {
        /** A frame as the protocol code reads it: objects as Hashtables, arrays as ArrayLists (nulls left out). */
        fun frame(json: JSONObject): Hashtable<String, Any?> = Hashtable<String, Any?>().apply {
            for (key in json.keys()) value(json.get(key))?.let { put(key, it) }
        }

        private fun value(v: Any?): Any? = when (v) {
            is JSONObject -> frame(v)
            is JSONArray -> (0 until v.length()).mapNotNullTo(ArrayList()) { value(v.get(it)) }
            JSONObject.NULL -> null
            else -> v
        }
    }
}

/** Writes the tasks of its queue, in turn, to the connection. */
class WmsWriter(output: OutputStream) : Thread() {
    val queue: BlockingQueue<Runnable> = LinkedBlockingQueue()
    @Volatile var mode = 0
    @Volatile private var open = true
    private val out = output.bufferedWriter()

    init { isDaemon = true }

    fun isOpen() = open

    fun write(text: String) {
        out.write(text)
        out.newLine()
        out.flush()
    }

    override fun run() {
        try {
            while (open) queue.take().run()
        } catch (_: Exception) {
        }
        open = false
    }

    fun close() {
        open = false
        interrupt()
    }
}

/** A line to write on the connection. */
class WmsWriteTask(val writer: WmsWriter, val kind: Int, val text: String) : Runnable {
    override fun run() = writer.write(text)
}
