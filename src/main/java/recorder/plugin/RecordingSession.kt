package recorder.plugin

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import app.audio.AudioEffects
import recorder.config.RecordConfig
import recorder.config.RecorderState
import recorder.format.RecordWriter
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.log10

/**
 * One recording. Its record loop ([record], ErrorDispatch kind 7 on the record thread) reads the
 * microphone's 16-bit PCM, with the effects the config asks for, until stopped, skipping reads while
 * paused, and sends each state it goes through (record, pause) to the state stream; its
 * [RecordWriter] writes what it reads as the encoder names it, to the config's path, or to the
 * record stream without one. At the end a cancelled recording's file is deleted and the recorder
 * resets.
 */
class RecordingSession(val config: RecordConfig, private val recorder: AudioRecorder) {
    var recordThread: Thread? = null
    @JvmField val paused = AtomicBoolean(false)
    @JvmField val pauseRequested = AtomicBoolean(false)
    var cancelled = false
    var reader: Reader? = null
    private val stopRequested = AtomicBoolean(false)

    /** The microphone being read; [amplitude] is the level of the last read, in dBFS. */
    class Reader(val audio: AudioRecord) {
        @Volatile var amplitude = -160.0
    }

    fun isRecording() = reader != null && !stopRequested.get()

    fun stop() = stopRequested.set(true)

    fun resume() {
        pauseRequested.set(false)
        paused.set(false)
    }

    @SuppressLint("MissingPermission")
    fun record(started: CountDownLatch) {
        try {
            val channels = if (config.channelCount == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
            // A whole number of frames (AudioRecord takes no other buffer size).
            val frame = 2 * config.channelCount
            val size = (maxOf(config.bufferSize, AudioRecord.getMinBufferSize(config.sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT)) + frame - 1) / frame * frame
            val audio = AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT, size)
            AudioEffects().use { effects ->
                if (config.echoCancel) effects.echoCanceler = AcousticEchoCanceler.create(audio.audioSessionId)?.apply { enabled = true }
                if (config.noiseSuppress) effects.noiseSuppressor = NoiseSuppressor.create(audio.audioSessionId)?.apply { enabled = true }
                if (config.autoGainControl) effects.agc = AutomaticGainControl.create(audio.audioSessionId)?.apply { enabled = true }
                val stream = recorder.recordHandler
                RecordWriter(config) { bytes -> stream.mainHandler.post { stream.eventSink?.success(bytes) } }.use { writer ->
                    val buffer = ByteArray(size)
                    audio.startRecording()
                    val reader = Reader(audio).also { reader = it }
                    // The recording state goes out before the start returns, so a pause right after it follows it.
                    var state = RecorderState.RECORD
                    recorder.stateHandler.sendState(RecorderState.RECORD)
                    started.countDown()
                    while (!stopRequested.get()) {
                        val now = if (paused.get()) RecorderState.PAUSE else RecorderState.RECORD
                        if (now != state) {
                            state = now
                            recorder.stateHandler.sendState(now)
                        }
                        if (now == RecorderState.PAUSE) {
                            Thread.sleep(20)
                            continue
                        }
                        val count = audio.read(buffer, 0, size)
                        if (count <= 0) continue
                        val samples = ByteBuffer.wrap(buffer, 0, count).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                        var peak = 0
                        while (samples.hasRemaining()) peak = maxOf(peak, abs(samples.get().toInt()))
                        reader.amplitude = if (peak == 0) -160.0 else 20 * log10(peak / 32768.0)
                        writer.write(buffer, count)
                    }
                    audio.stop()
                    audio.release()
                }
            }
            if (cancelled) config.path?.let { File(it).delete() }
        } catch (e: Exception) {
            recorder.reportError(e)
        } finally {
            started.countDown()
            recorder.reset()
        }
    }
}
