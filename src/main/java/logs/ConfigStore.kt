/*
 * The remote logger's store: its switch (isLogsTrackingEnabled), the network check, and the lines
 * waiting to be sent, kept in a file so that lines of an earlier run are sent too.
 */
package logs

import android.content.Context
import android.content.SharedPreferences
import app.core.AppContextHolder
import app.network.RequestBuilder
import com.zoho.zennonix.logger.ZennonixLoggerModuleImpl
import core.CoroutineHelper
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class ConfigStore(private val context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("zennonix_logger", Context.MODE_PRIVATE)
    val networkChecker = NetworkChecker(context)
    private val file = File(context.filesDir, "zennonix_logs.txt")
    private val lock = Any()

    class NetworkChecker(private val context: Context) {
        fun isConnected() = CoroutineHelper.checkConnected(context)
    }

    /** Appends a line; the oldest lines go past 1000. */
    fun addLog(log: String) = synchronized(lock) {
        val lines = (if (file.exists()) file.readLines() else emptyList()) + log
        file.writeText(lines.takeLast(1000).joinToString("\n", postfix = "\n"))
    }

    /** Sends the lines to the backend; the lines sent are dropped when it took them. */
    suspend fun flushLogs() {
        val lines = synchronized(lock) { if (file.exists()) file.readLines().filter { it.isNotEmpty() } else emptyList() }
        if (lines.isEmpty()) return
        val deviceRowId = AppContextHolder.getDeviceManager().getDevice()?.rowId ?: return
        val response = AppContextHolder.authProtocol.execute(deviceRowId, -1) { network, token, device, _ ->
            network.execute(RequestBuilder("/sdk/v1/${CoroutineHelper.portalId()}/${CoroutineHelper.projectId()}/logs/add").apply {
                headers = mapOf("Authorization" to "Bearer $token", "mapid" to device.zennonixMapId, "apid" to device.zennonixApid,
                    "Content-Encoding" to "application/gzip")
                queryParams = mapOf("deviceid" to device.deviceId, "appversionid" to device.zennonixAppVersionId)
                setBody(CoroutineHelper.compressPayload(context, JSONObject().put("logs", JSONArray(lines.map(::JSONObject))).toString()))
            }.build())
        }
        if (response.isSuccess) synchronized(lock) {
            file.writeText(file.readLines().filter { it.isNotEmpty() }.drop(lines.size).joinToString("") { it + "\n" })
        }
    }

    /** Sends what earlier runs left. */
    suspend fun initializeLogger() {
        if (ZennonixLoggerModuleImpl.isReady) flushLogs()
    }
}
