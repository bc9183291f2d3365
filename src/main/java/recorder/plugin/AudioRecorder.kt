/*
 * Implements RecorderApi around one RecordingSession at a time, with AudioFocusManager holding
 * audio focus and the saved device audio settings. start stores the config, checks streaming
 * support when there is no output path, and starts the session on a daemon thread. It then waits
 * on a latch before requesting focus. pause, resume, cancel and stop act on currentSession. reset
 * clears the session, gives up focus, hands the config path to the pending stop callback and emits
 * STOP. reportError posts errors to the main handlers of both stream handlers.
 */
package recorder.plugin

import android.content.Context
import app.zennonix.flutter.PreviewTask
import app.audio.AudioFocusManager
import app.fetch.ErrorDispatch
import recorder.config.RecordConfig
import recorder.config.RecorderState
import recorder.format.ContainerFormat
import recorder.format.EncodedFormat
import recorder.stream.RecorderRecordStreamHandler
import recorder.stream.RecorderStateStreamHandler
import java.io.File
import java.util.concurrent.CountDownLatch

class AudioRecorder(
    recorderStateStreamHandler: RecorderStateStreamHandler,
    recorderRecordStreamHandler: RecorderRecordStreamHandler,
    appContext: Context
) : RecorderApi {
    val recordHandler = recorderRecordStreamHandler
    val stateHandler = recorderStateStreamHandler
    /**
     * -160.0 is the floor used when no reader exists, and the value the running peak returns to in
     * reset.
     */
    var maxAmplitude: Double = -160.0
    val volumeController = AudioFocusManager(
        appContext,
        PreviewTask(this, 1),
        ActionCallback(this, 0)
    )
    /**
     * Set by stop and invoked once by reset, which then clears it.
     */
    var onStopCallback: ((String?) -> Unit)? = null

    @JvmField
    var currentSession: RecordingSession? = null
    var config: RecordConfig? = null

    init {
        // Remember the current stream volumes, audio mode and speakerphone state.
        val savedVolumes = volumeController.savedVolumes
        // The map is cleared before refilling, so only STREAM_TYPES entries remain.
        savedVolumes.clear()
        val audioManager = volumeController.audioManager
        for (stream in AudioFocusManager.STREAM_TYPES) {
            savedVolumes[stream] = audioManager.getStreamVolume(stream)
        }
        volumeController.savedMode = audioManager.mode
        volumeController.savedSpeakerphone = audioManager.isSpeakerphoneOn
    }

    override fun start(config: RecordConfig) {
        this.config = config
        val session = RecordingSession(config, this)
        currentSession = session

        val path = config.path
        val encoder = config.encoder
        // Without an output path the audio is streamed, which not every encoder supports.
        if (path == null) {
            // The mapping follows AudioEncoder ordinals, so reordering its entries changes which
            // format is checked.
            val format = when (encoder.ordinal) {
                0, 1, 2 -> ContainerFormat(0)
                3 -> EncodedFormat(0)
                4 -> EncodedFormat(1)
                5 -> EncodedFormat(2)
                6 -> ContainerFormat(1)
                7 -> EncodedFormat(3)
                8 -> ContainerFormat(2)
                else -> throw NoWhenBranchMatchedException()
            }
            // This check throws before any thread is created.
            if (!format.supportsStreaming(config)) {
                throw IllegalArgumentException("Streaming is not supported for encoder '${encoder.value}'")
            }
        }

        // The latch is handed to the thread's task, and start blocks in await until it is counted
        // down. Focus is requested only after that.
        val startLatch = CountDownLatch(1)
        Thread(
            ErrorDispatch(7, session, startLatch)
        ).apply {
            name = "RecordThread-$path"
            isDaemon = true
            start()
            // recordThread is set from the calling thread right after start and before the await.
            session.recordThread = this
        }.also { startLatch.await() }
        volumeController.requestFocus(config, true)
    }

    override fun isRecording(): Boolean {
        val session = currentSession
        return session != null && session.isRecording()
    }

    override fun getAmplitudes(): List<Double> {
        val session = currentSession

        val reader = session?.reader
        val amp =
            if (reader == null) {
                // Default to the minimum amplitude (lowest possible value)
                -160.0
            } else {
                reader.amplitude
            }

        // The peak carries across calls until reset. Readings of -40 then -60 return [-40, -40]
        // and then [-60, -40].
        if (amp > maxAmplitude) {
            maxAmplitude = amp
        }

        return listOf(amp, maxAmplitude)
    }

    override fun cancel() {
        val session = currentSession
        if (session != null) {
            // The flag is set before stopping so the session can tell a cancel from a normal stop.
            session.cancelled = true
            if (session.isRecording()) {
                // A session whose thread never started has no recording, so only its output file
                // is removed.
                session.stop()
            } else if (session.recordThread == null) {
                // If the recording hasn't started, we just need to delete the file.
                val path = session.config.path
                if (path != null) {
                    try {
                        val file = File(path)
                        if (file.exists()) file.delete()
                    } catch (_: SecurityException) {
                        // Ignore exceptions during file deletion.
                    }
                }
            }
        }
    }

    override fun isPaused(): Boolean {
        val session = currentSession
        // A pause only counts once the record thread exists.
        return session != null && session.recordThread != null && session.paused.get()
    }

    /**
     * Same as stop with no callback, so no path is reported.
     */
    override fun dispose() = stop(null)

    override fun pause() {
        if (isRecording()) {
            // Focus is dropped before the pause flags are set. A session that is not recording
            // keeps focus and is left unpaused.
            volumeController.abandonFocus(config)
        }

        val session = currentSession
        if (session != null) {
            if (session.isRecording()) {
                session.pauseRequested.set(true)
                session.paused.set(true)
            }
        }
    }

    override fun resume() {
        if (isPaused()) config?.let {
            // Requests focus with false as the second argument, where start passes true.
            volumeController.requestFocus(it, false)
        }

        val session = currentSession
        if (session != null) {
            if (session.recordThread != null) {
                if (session.paused.get()) {
                    session.resume()
                }
            }
        }
    }

    override fun stop(callback: ((String?) -> Unit)?) {
        onStopCallback = callback

        // With no session, reset runs at once and the callback fires immediately. Otherwise the
        // callback waits for reset, and a session that is not recording is left alone.
        val session = currentSession ?:
            return reset()

        if (session.isRecording()) {
            currentSession?.stop()
        }
    }

    fun reportError(ex: Exception) {
        // Each handler gets its own ErrorDispatch posted to its main-thread handler, so listeners
        // are told on that thread.
        stateHandler.mainHandler.post(ErrorDispatch(11, stateHandler, ex))
        recordHandler.mainHandler.post(
            ErrorDispatch(8, recordHandler, ex)
        )
    }

    fun reset() {
        currentSession = null

        volumeController.abandonFocus(config)
        // The path is null when the recording was streamed.
        onStopCallback?.invoke(config?.path)
        onStopCallback = null

        stateHandler.sendState(RecorderState.STOP)

        // The peak is cleared so the next recording's getAmplitudes starts from the floor.
        maxAmplitude = -160.0
    }
}
