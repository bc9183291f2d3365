/*
 * Stand-in for the WMS server (README: Stand-ins): JSON lines over TCP on this machine. A client's
 * first line is its hello (zuid, token); the server answers with the connect frame for that zuid
 * (mtype 0 with the user name and a session id) and keeps the connection. On request it pushes a
 * message frame (mtype 2) to every connection, or drops them all. It keeps each zuid that connected
 * and every line it receives.
 */
package backend

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.json.JSONObject
import org.json.JSONTokener

class WmsServer(port: Int) {
    val connects = CopyOnWriteArrayList<String>()
    val received = CopyOnWriteArrayList<String>()
    @Volatile var log: (String) -> Unit = {}
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val clients = CopyOnWriteArrayList<Socket>()

    fun start() = thread(isDaemon = true) {
        while (true) {
            val socket = try { server.accept() } catch (_: IOException) { break }
            thread(isDaemon = true) { serve(socket) }
        }
    }

    private fun serve(socket: Socket) {
        try {
            socket.getInputStream().bufferedReader().forEachLine { line ->
                received += line
                log("wms server received $line")
                if (socket !in clients) {
                    val zuid = JSONObject(line).getString("zuid")
                    connects += zuid
                    clients += socket
                    send(socket, JSONObject().put("mtype", "0").put("msg", JSONObject().put("uname", zuid).put("sid", connects.size.toString())))
                }
            }
        } catch (_: IOException) {
        }
        clients -= socket
        socket.close()
    }

    private fun send(socket: Socket, frame: JSONObject) = synchronized(socket) {
        socket.getOutputStream().write((frame.toString() + "\n").toByteArray())
    }

    /** Pushes a message (any JSON value) to every connection. */
    fun push(message: String) = clients.forEach {
        send(it, JSONObject().put("mtype", "2").put("msg", JSONTokener(message).nextValue()))
    }

    /** Drops every connection, as the server going away would. */
    fun drop() = clients.forEach { it.close() }

    fun close() {
        server.close()
        drop()
    }
}
