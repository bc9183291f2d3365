/*
 * Drives the audio recorder through its message channel as the Dart side would, under Robolectric,
 * and checks both the files it writes and the states it emits. Each test instance launches a host,
 * creates recorder r1 and collects every value from r1's event channel into states, so the order
 * of RECORD, PAUSE and STOP entries can be compared at the end. Recorded bytes are compared with
 * tone, which builds the same sample sequence from Host.tone, so any dropped, repeated or
 * reordered sample fails the comparison.
 */
package com.zoho.healthgrid.medscribe

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.media.AudioManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class RecorderTest {
    private val host = Host.launch()
    private val states = ArrayList<Any?>()
    private val cache = host.activity.cacheDir

    /**
     * Every call names recorder r1, the one created in init, and any extra arguments are merged
     * into that map.
     */
    private fun record(method: String, arguments: Map<String, Any?> = emptyMap()) =
        host.call("com.llfbandit.record/messages", method, mapOf("recorderId" to "r1") + arguments)

    private fun start(file: String, encoder: String) =
        record("start", mapOf("path" to File(cache, file).path, "encoder" to encoder, "sampleRate" to 16000, "numChannels" to 1))

    /**
     * The reply to stop comes after the call returns, so this waits until the reply has a kind
     * before handing it back.
     */
    private fun stop() = record("stop").also { reply -> host.await("stop") { reply.kind != null } }

    /** The microphone's first [count] samples, as 16-bit little-endian PCM. */
    private fun tone(count: Int) =
        ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN).apply { for (i in 0 until count) putShort(Host.tone(i.toLong(), 16000)) }.array()

    /**
     * Runs at construction, before the test method, so states holds only the events of the current
     * test.
     */
    init {
        record("create")
        host.listen("com.llfbandit.record/events/r1") { states += it }
    }

    @Test
    fun aWavRecordingPausesResumesAndStopsWithItsPath() {
        assertEquals(true, record("hasPermission").value)
        start("visit.wav", "wav")
        host.pass(300)
        // The current amplitude must rise above -160.0 once the recorder has read audio.
        assertTrue(((record("getAmplitude").value as Map<*, *>)["current"] as Double) > -160.0)
        record("pause")
        assertEquals(true, record("isPaused").value)
        host.pass(200)
        record("resume")
        host.pass(300)
        val path = File(cache, "visit.wav").path
        assertEquals(path, stop().value)
        // The STOP event can arrive after the stop reply, so the test waits for the fourth state.
        host.await("stop state") { states.size == 4 }
        assertEquals(listOf("RECORD", "PAUSE", "RECORD", "STOP"), states)

        val wav = File(path).readBytes()
        val header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        // The file must start with a 44-byte WAV header: the RIFF size at offset 4 leaves out the
        // first 8 bytes, the sample rate sits at offset 24 and the data size at offset 40 counts
        // every byte after the header.
        assertEquals("RIFF", String(wav, 0, 4))
        assertEquals(wav.size - 8, header.getInt(4))
        assertEquals("WAVEfmt ", String(wav, 8, 8))
        assertEquals(16000, header.getInt(24))
        assertEquals(wav.size - 44, header.getInt(40))
        // What the microphone gave, while it recorded, with nothing read during the pause.
        assertTrue(wav.size - 44 > 16000)
        // At 16000 mono 16-bit samples a second, that is 32000 bytes a second, the check above
        // asks for more than half a second of the 600 ms recorded, and data sample i must equal
        // Host.tone(i) with no gap where the pause was.
        assertArrayEquals(tone((wav.size - 44) / 2), wav.copyOfRange(44, wav.size))
    }

    @Test
    fun aacGoesThroughTheEncoderCancelDeletesAndPcmStreams() {
        start("visit.m4a", "aacLc")
        host.pass(300)
        val m4a = File(stop().value as String).readBytes()
        // The muxer wrote the codec's frames: the high byte of each sample.
        assertTrue(m4a.size > 1000)
        // Byte i of the whole file is compared with the high byte of sample i, so no byte may
        // differ from those frames; a sample of 0x1234, for example, must give the byte 0x12.
        assertArrayEquals(ByteArray(m4a.size) { (Host.tone(it.toLong(), 16000).toInt() shr 8).toByte() }, m4a)

        start("dropped.wav", "wav")
        host.pass(200)
        record("cancel")
        // The first STOP came from the m4a recording, so a second one marks the cancel as done.
        host.await("cancelled") { states.count { it == "STOP" } == 2 }
        assertFalse(File(cache, "dropped.wav").exists())

        val streamed = ByteArrayOutputStream()
        // Stream chunks arrive as byte arrays on a separate eventsRecord channel, which is
        // subscribed before the stream starts.
        host.listen("com.llfbandit.record/eventsRecord/r1") { streamed.write(it as ByteArray) }
        record("startStream", mapOf("encoder" to "pcm16bits", "sampleRate" to 16000, "numChannels" to 1))
        host.pass(200)
        // A stream has no file, so stop replies null; the extra 100 ms lets the last chunks reach
        // the listener.
        assertEquals(null, stop().value)
        host.pass(100)
        assertTrue(streamed.size() > 1000)
        assertArrayEquals(tone(streamed.size() / 2), streamed.toByteArray())

        // Only PCM can stream: an aacLc stream is refused with an error message in the reply.
        val refused = record("startStream", mapOf("encoder" to "aacLc"))
        assertEquals("Streaming is not supported for encoder 'aacLc'", refused.message)
    }

    @Test
    fun losingAudioFocusPausesTheRecordingAndItsReturnResumesItOnlyInPauseResumeMode() {
        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)
        // Mode 2 resumes once focus returns and mode 1 leaves the recording paused, so the second
        // pass emits no second RECORD.
        for ((mode, resumed) in listOf(2 to true, 1 to false)) {
            record("start", mapOf("path" to File(cache, "visit.wav").path, "encoder" to "wav", "audioInterruption" to mode))
            // The focus listener from the last focus request, taken from the shadow AudioManager,
            // is called directly to play the loss and the return of focus.
            val focus = shadowOf(audio).lastAudioFocusRequest.audioFocusRequest.onAudioFocusChangeListener
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
            assertEquals(true, record("isPaused").value)
            host.pass(100)
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
            assertEquals(!resumed, record("isPaused").value)
            host.pass(100)
            stop()
        }
        // Seven states: four from the first pass and three from the second.
        host.await("stop state") { states.size == 7 }
        assertEquals(listOf("RECORD", "PAUSE", "RECORD", "STOP", "RECORD", "PAUSE", "STOP"), states)

        // The volumes, mode and speakerphone a recording changes come back as they were.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        audio.isSpeakerphoneOn = true
        // While recording, muteAudio drops the music volume to 0 and audioManagerMode sets the
        // mode; stop must bring back the volume 7, the communication mode and the speakerphone set
        // just above.
        record("start", mapOf("path" to File(cache, "visit.wav").path, "encoder" to "wav",
            "androidConfig" to mapOf("muteAudio" to true, "speakerphone" to true, "audioManagerMode" to AudioManager.MODE_IN_CALL)))
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(AudioManager.MODE_IN_CALL, audio.mode)
        stop()
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertTrue(audio.isSpeakerphoneOn)
    }
}
