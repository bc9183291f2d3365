package recorder.stream

import recorder.config.RecorderState

/** The recorder's state stream: the states (by name) and errors reach the listening Flutter side. */
class RecorderStateStreamHandler : RecorderRecordStreamHandler() {
    fun sendState(state: RecorderState) = mainHandler.post { eventSink?.success(state.name) }
}
