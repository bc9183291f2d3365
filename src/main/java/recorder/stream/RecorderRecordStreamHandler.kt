package recorder.stream

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel

/** The recorder's record stream: the recorded bytes, when there is no output path, and errors. */
open class RecorderRecordStreamHandler : EventChannel.StreamHandler {
    val mainHandler = Handler(Looper.getMainLooper())
    var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }
}
