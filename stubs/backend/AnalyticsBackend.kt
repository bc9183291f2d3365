/*
 * Stand-in for the analytics SDK's backend (README: Stand-ins): a small HTTP server on this machine
 * (the JDK's HttpServer). It keeps every request it receives and answers from the data it holds:
 * a device registration gets ids for the device's names and a device id, a token is issued to a
 * registered device, and a user registration, an engagement, feedback, log, crash, non-fatal or ANR
 * upload, a debug-mode question, a remote-config or a rating-criteria fetch needs that token; the
 * uploads are kept as received, and the remote config and rating criteria it serves are documents it
 * holds. Answers are JSON with
 * "status": "success" and "data", or "status": "failure" and a "code".
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import org.json.JSONArray
import org.json.JSONObject

class AnalyticsBackend(port: Int) {

    class Received(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String) {
        override fun toString() = "$method $path $query $body"
    }

    val received = CopyOnWriteArrayList<Received>()
    val devices = ConcurrentHashMap<String, JSONObject>()
    val users = ConcurrentHashMap<String, JSONObject>()
    val engagements = CopyOnWriteArrayList<JSONObject>()
    val logs = CopyOnWriteArrayList<JSONObject>()
    val feedbacks = CopyOnWriteArrayList<JSONObject>()

    /** The remote config document: conditions with their criteria, and parameters with a value per condition. */
    @Volatile var remoteConfig: JSONObject = JSONObject()
        .put("all_condition", JSONArray()
            .put(condition(1, "Pro plan", "plan", JSONArray().put("pro").toString()))
            .put(condition(2, "Tablets", "devicetype", "tablet")))
        .put("all_parameter", JSONArray()
            .put(parameter(11, "welcome_text", "Welcome to Medscribe", 1, "Welcome back, pro"))
            .put(parameter(12, "note_layout", "list", 2, "grid")))
    val crashes = CopyOnWriteArrayList<JSONObject>()
    val nonFatals = CopyOnWriteArrayList<JSONObject>()
    val anrs = CopyOnWriteArrayList<JSONObject>()

    /** The in-app rating criteria: one score-based criterion, met by three hits on the events of group "notes". */
    @Volatile var ratingCriteria: JSONObject = JSONObject().put("criteria", JSONObject().put("scorebased", JSONArray()
        .put(JSONObject().put("criteriaid", 1).put("goalscore", 3).put("anchorpoint", JSONObject())
            .put("eventconf", JSONArray().put(JSONObject().put("weightage", 1).put("group", "notes")
                .put("events", JSONArray().put(JSONObject().put("name", "note_created")).put(JSONObject().put("name", "note_saved"))))))))

    /** Devices the backend has put in debug mode. */
    val debugDevices: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val tokens = ConcurrentHashMap<String, String>()
    private val nameIds = ConcurrentHashMap<String, Long>()

    /** Where each request is reported as it arrives (the start prints them). */
    @Volatile var log: (String) -> Unit = {}

    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    /** The requests received on paths ending with [suffix]. */
    fun receivedAt(suffix: String) = received.filter { it.path.endsWith(suffix) }

    private fun handle(exchange: HttpExchange) {
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val raw = exchange.requestBody.readBytes()
        val body = String(if (headers["content-encoding"]?.contains("gzip") == true) GZIPInputStream(raw.inputStream()).readBytes() else raw)
        val query = exchange.requestURI.rawQuery?.split("&")?.associate {
            val (key, value) = (it.split("=", limit = 2) + "")
            java.net.URLDecoder.decode(key, "UTF-8") to java.net.URLDecoder.decode(value, "UTF-8")
        } ?: emptyMap()
        val request = Received(exchange.requestMethod, exchange.requestURI.path, query, headers, body)
        received += request
        log("backend received $request")
        val (status, answer) = answer(request)
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(request: Received): Pair<Int, JSONObject> {
        val path = request.path
        return when {
            path.endsWith("/device/add") -> success(register(JSONObject(request.body)))
            path.endsWith("/token") -> {
                val deviceId = request.query["deviceid"]
                if (deviceId == null || !devices.containsKey(deviceId)) return failure(404, "DEVICE_NOT_FOUND")
                val token = UUID.randomUUID().toString()
                tokens[token] = deviceId
                success(JSONObject().put("token", token))
            }
            request.headers["authorization"]?.removePrefix("Bearer ")?.let { tokens[it] } == null ->
                failure(401, "SESSION_TOKEN_EXPIRED")
            path.endsWith("/engagement/add") -> {
                engagements += JSONObject(request.body)
                success(JSONObject())
            }
            path.endsWith("/feedback/add") -> {
                feedbacks += JSONObject(request.body).put("deviceid", request.query["deviceid"])
                success(JSONObject())
            }
            path.endsWith("/remoteconfig") -> success(remoteConfig)
            path.endsWith("/rateus/criteria") -> success(ratingCriteria)
            path.endsWith("/logs/add") -> {
                val lines = JSONObject(request.body).getJSONArray("logs")
                for (i in 0 until lines.length()) logs += lines.getJSONObject(i)
                success(JSONObject())
            }
            path.endsWith("/crash/add") -> {
                crashes += JSONObject(request.body)
                success(JSONObject())
            }
            path.endsWith("/nonfatal/add") -> {
                nonFatals += JSONObject(request.body)
                success(JSONObject())
            }
            path.endsWith("/anr/add") -> {
                anrs += JSONObject(request.body)
                success(JSONObject())
            }
            path.endsWith("/debug") -> success(JSONObject().put("debug", request.query["deviceid"] in debugDevices))
            path.endsWith("/user/add") -> {
                val user = JSONObject(request.body)
                users[user.getString("userid")] = user
                success(JSONObject().put("userid", user.getString("userid")))
            }
            else -> failure(404, "NOT_FOUND")
        }
    }

    /** Keeps the device and resolves each of its names to an id held for that name. */
    private fun register(device: JSONObject): JSONObject {
        val deviceId = UUID.randomUUID().toString()
        devices[deviceId] = device
        fun idOf(kind: String) = nameIds.getOrPut(kind + ":" + device.optString(kind)) { nameIds.size + 1L }
        return JSONObject()
            .put("deviceid", deviceId)
            .put("anondeviceid", UUID.randomUUID().toString())
            .put("devicetypeid", idOf("devicetype"))
            .put("modelid", idOf("model"))
            .put("osversionid", idOf("osversion"))
            .put("timezoneid", idOf("timezone"))
    }

    private fun condition(id: Int, name: String, key: String, value: String) = JSONObject()
        .put("conditionid", id).put("conditionname", name).put("appliesto", "custom")
        .put("criterias", JSONArray().put(JSONObject().put("key", key).put("value", value)).toString())

    private fun parameter(id: Int, name: String, default: String, conditionId: Int, value: String) = JSONObject()
        .put("paramid", id).put("paramname", name).put("defaultvalue", default).put("status", 1)
        .put("conditions", JSONArray().put(JSONObject().put("conditionid", conditionId).put("value", value).put("status", 1)))

    /** Drops every issued token, as when they expire. */
    fun expireTokens() = tokens.clear()

    private fun success(data: JSONObject) = 200 to JSONObject().put("status", "success").put("data", data)

    private fun failure(status: Int, code: String) = status to JSONObject().put("status", "failure").put("code", code)
}
