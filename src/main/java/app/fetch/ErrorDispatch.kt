package app.fetch

import java.util.concurrent.CountDownLatch
import recorder.plugin.RecordingSession
import recorder.stream.RecorderRecordStreamHandler
import recorder.stream.RecorderStateStreamHandler

/**
 * kind picks the job: 7 runs the record loop of a (recording session, start latch), 8 and 11 send
 * an error to the record and the state stream of a (handler, exception).
 */
class ErrorDispatch(val kind: Int, val a: Any?, val b: Any?) : Runnable {
    override fun run() {
        when (kind) {
            7 -> (a as RecordingSession).record(b as CountDownLatch)
            8 -> (a as RecorderRecordStreamHandler).eventSink?.error(b!!.javaClass.simpleName, (b as Exception).message, null)
            11 -> (a as RecorderStateStreamHandler).eventSink?.error(b!!.javaClass.simpleName, (b as Exception).message, null)
            else -> {}
        }
    }
}
