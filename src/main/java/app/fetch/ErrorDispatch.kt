package app.fetch

import app.zennonix.flutter.WmsPlugin
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import recorder.plugin.RecordingSession
import recorder.stream.RecorderRecordStreamHandler
import recorder.stream.RecorderStateStreamHandler

/**
 * kind picks the job, run on the handler it is posted to: 3 restarts the WMS connection of a
 * (zuid, plugin), 4 forwards a WMS message (message, plugin) to Flutter, 5 fails the pending
 * connect of a (plugin, error); 7 runs the record loop of a (recording session, start latch), 8 and
 * 11 send an error to the record and the state stream of a (handler, exception).
 */
class ErrorDispatch(val kind: Int, val a: Any?, val b: Any?) : Runnable {
    override fun run() {
        when (kind) {
            3 -> (b as WmsPlugin).restartConnection(a as String?)
            // Sent in the same shape as the connection state: a JSON string under "data".
            4 -> (b as WmsPlugin).eventSink?.success(mapOf("data" to JSONObject.wrap(a).toString()))
            5 -> (a as WmsPlugin).failConnect("OAuth token fetch failed: " + (b as IAMErrorCodes).name)
            7 -> (a as RecordingSession).record(b as CountDownLatch)
            8 -> (a as RecorderRecordStreamHandler).eventSink?.error(b!!.javaClass.simpleName, (b as Exception).message, null)
            11 -> (a as RecorderStateStreamHandler).eventSink?.error(b!!.javaClass.simpleName, (b as Exception).message, null)
            else -> {}
        }
    }
}
