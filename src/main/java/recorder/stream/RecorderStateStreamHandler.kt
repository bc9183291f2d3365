package recorder.stream

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel
import recorder.config.RecorderState

/** The recorder's state stream: the states (by name) and errors reach the listening Flutter side. */
class RecorderStateStreamHandler : EventChannel.StreamHandler {
    val mainHandler = Handler(Looper.getMainLooper())
    var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    fun sendState(state: RecorderState) = mainHandler.post { eventSink?.success(state.name) }
}
