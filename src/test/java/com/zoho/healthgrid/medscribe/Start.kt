/*
 * The start (README): launches the app under Robolectric and plays a script of the Dart side's and
 * the user's steps, one per line, printing each reply, event, started component and screen. It is
 * not a test; surefire runs it only when asked by name:
 *   mvn -q test -Dtest=Start -Dscript=examples/start.txt
 * Verbs: call <channel> <method> [json args] | listen <channel> | wait <ms> | views | focus on|off
 *        | background | foreground | click <view id name or text> | crash <message> | type <view id name> <text>
 *        | drag <view id name> <x1> <y1> <x2> <y2> | back | screenshot <file.png> | wmspush <json> | wmsdrop
 *        | navigate <url> | files <folder>
 * $cache in a line stands for the app's cache folder.
 */
package com.zoho.healthgrid.medscribe

import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    companion object {
        /** The backend stand-in runs before the app starts, and reports what it receives. */
        @BeforeClass @JvmStatic
        fun backend() {
            Host.backend.log = ::println
            Host.wms.log = ::println
            Host.documents.log = ::println
        }
    }

    @Test
    fun run() {
        val host = Host.launch { println(it) }
        // Replies still pending after their call's wait (e.g. a dialog waiting for the user) print when they come.
        val pending = ArrayList<Pair<String, io.flutter.plugin.common.BinaryMessenger.Reply>>()
        val cache = host.activity.cacheDir.path
        for (line in File(System.getProperty("script", "examples/start.txt")).readLines().map { it.trim().replace("\$cache", cache) }) {
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val words = line.split(Regex("\\s+"), 4)
            when (words[0]) {
                "call" -> {
                    val reply = host.call(words[1], words[2], words.getOrNull(3)?.let(Host::decode))
                    // A reply that comes later is waited for, up to 5 s.
                    val end = System.currentTimeMillis() + 5000
                    while (reply.kind == null && System.currentTimeMillis() < end) host.pass(20)
                    println("< $reply")
                    if (reply.kind == null) pending += words[2] to reply
                }
                "listen" -> host.listen(words[1]) { println("event ${words[1]}: " + if (it is ByteArray) "${it.size} bytes" else it) }
                "wait" -> host.pass(words[1].toLong())
                "views" -> host.views().forEach(::println)
                "focus" -> host.focus(words[1] == "on")
                "background" -> host.background()
                "foreground" -> host.foreground()
                "click" -> host.click(line.substringAfter(' ').trim())
                "crash" -> crashAThread(line.substringAfter(' ').trim())
                "type" -> line.split(Regex("\\s+"), 3).let { host.type(it[1], it.getOrElse(2) { "" }) }
                "drag" -> line.split(Regex("\\s+")).let { host.drag(it[1], it[2].toFloat(), it[3].toFloat(), it[4].toFloat(), it[5].toFloat()) }
                "back" -> host.back()
                "wmspush" -> Host.wms.push(line.substringAfter(' ').trim())
                "wmsdrop" -> Host.wms.drop()
                "navigate" -> host.navigate(words[1])
                "files" -> File(words[1]).listFiles()!!.sorted().forEach { println("file ${it.name} ${it.length()} bytes") }
                "screenshot" -> host.screenshot(File(words[1])).also { println("screenshot ${words[1]}") }
                else -> error("unknown verb ${words[0]}")
            }
            pending.removeAll { (method, reply) -> (reply.kind != null).also { if (it) println("< $method: $reply") } }
        }
    }
}
