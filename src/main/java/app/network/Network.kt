/*
 * The analytics SDK's network client: requests to paths of the SDK backend, whose base URL comes
 * from the SDK settings, sent over HttpURLConnection. The backend answers JSON with
 * "status": "success" or "failure" (and a "code" saying why).
 */
package app.network

import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Why a request failed, as the sync code tells failures apart. */
enum class FailureReason { UNKNOWN_HOST, URL_THROTTLING_ERROR, SESSION_TOKEN_EXPIRED, UNKNOWN_FAILURE }

/** The backend's answer: its JSON, whether it succeeded, and why not. */
class NetworkResponse(@JvmField var json: JSONObject?) {
    @JvmField var isSuccess = false
    @JvmField var failureReason: FailureReason? = null
}

class Request(
    val method: String,
    val path: String,
    val headers: Map<String, String>,
    val queryParams: Map<String, String>,
    val body: ByteArray?
)

/** Builds a request to a path of the backend; POST unless told otherwise. */
class RequestBuilder(private val path: String) {
    var method = "POST"
    var headers: Map<String, String> = emptyMap()
    var queryParams: Map<String, String> = emptyMap()
    private var body: ByteArray? = null

    fun setBody(body: ByteArray?) {
        this.body = body
    }

    fun build() = Request(method, path, headers, queryParams, body)
}

class NetworkClient(private val baseUrl: () -> String) {

    suspend fun execute(request: Request): NetworkResponse = withContext(Dispatchers.IO) {
        val query = request.queryParams.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        try {
            val connection = URL(baseUrl() + request.path + if (query.isEmpty()) "" else "?$query")
                .openConnection() as HttpURLConnection
            connection.requestMethod = request.method
            request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            request.body?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            val code = connection.responseCode
            val text = (if (code < 400) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }
            val json = text?.let { runCatching { JSONObject(it) }.getOrNull() }
            NetworkResponse(json).apply {
                isSuccess = code in 200..299 && json?.optString("status") == "success"
                if (!isSuccess) {
                    failureReason = when {
                        code == 401 && json?.optString("code") == FailureReason.SESSION_TOKEN_EXPIRED.name ->
                            FailureReason.SESSION_TOKEN_EXPIRED
                        code == 429 -> FailureReason.URL_THROTTLING_ERROR
                        else -> FailureReason.UNKNOWN_FAILURE
                    }
                }
            }
        } catch (e: IOException) {
            // No route to the backend counts as offline, so callers keep their data for later.
            NetworkResponse(null).apply {
                failureReason = if (e is UnknownHostException || e is ConnectException) {
                    FailureReason.UNKNOWN_HOST
                } else {
                    FailureReason.UNKNOWN_FAILURE
                }
            }
        }
    }
}
