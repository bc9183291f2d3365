package app.fetch

import app.zennonix.flutter.WmsPlugin
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import org.json.JSONObject

/**
 * kind picks the job, run on the handler it is posted to: 3 restarts the WMS connection of a
 * (zuid, plugin), 4 forwards a WMS message (message, plugin) to Flutter, 5 fails the pending
 * connect of a (plugin, error).
 */
class ErrorDispatch(val kind: Int, val a: Any?, val b: Any?) : Runnable {
    override fun run() {
        when (kind) {
            3 -> (b as WmsPlugin).restartConnection(a as String?)
            // Sent in the same shape as the connection state: a JSON string under "data".
            4 -> (b as WmsPlugin).eventSink?.success(mapOf("data" to JSONObject.wrap(a).toString()))
            5 -> (a as WmsPlugin).failConnect("OAuth token fetch failed: " + (b as IAMErrorCodes).name)
            else -> {}
        }
    }
}
