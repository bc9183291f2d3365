/*
 * Acquires and releases audio focus around a recording and temporarily changes device audio state.
 * requestFocus requests AUDIOFOCUS_GAIN through an AudioFocusListener built from the config's
 * pauseMode, then may mute streams, switch the audio mode and turn the speakerphone on, saving
 * each prior value in this object's fields. abandonFocus releases focus and, given a config,
 * restores those saved values, so it should be passed the same config that requestFocus used.
 */
package app.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.zennonix.flutter.PreviewTask
import recorder.config.FocusType
import recorder.config.RecordConfig
import recorder.plugin.ActionCallback

class AudioFocusManager(
    context: Context,
    @JvmField
    val focusLossListener: PreviewTask,
    @JvmField
    val focusGainListener: ActionCallback,
) {

    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Kept so that on API levels below 26 the same listener instance can be passed to
     * abandonAudioFocus; it is cleared after focus is abandoned.
     */
    var focusListener: AudioFocusListener? = null
    /**
     * Set only on API 26 and above, because abandonFocus must hand back this exact request object
     * to release focus.
     */
    var focusRequest: AudioFocusRequest? = null
    var savedMode: Int = 0
    var savedSpeakerphone: Boolean = false
    /**
     * Maps each stream type to its volume before muting; a second mute overwrites these entries,
     * so the following unmute restores the second snapshot.
     */
    val savedVolumes = HashMap<Int, Int>()

    companion object {
        @JvmField
        val STREAM_TYPES = arrayOf(
            AudioManager.STREAM_ALARM,
            AudioManager.STREAM_DTMF,
            AudioManager.STREAM_MUSIC,
            AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_RING,
            AudioManager.STREAM_SYSTEM,
            AudioManager.STREAM_VOICE_CALL,
        )
    }

    /**
     * Focus is requested only when takeFocus is set and pauseMode is not NONE. The volume,
     * mode and speaker steps below run in either case.
     */
    fun requestFocus(config: RecordConfig, takeFocus: Boolean) {
        if (takeFocus && config.pauseMode != FocusType.NONE) {
            val listener = AudioFocusListener(this, config.pauseMode)
            focusListener = listener

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val attrs = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()

                // The focus-change listener runs on the main thread, whatever thread calls
                // requestFocus.
                val req = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attrs)
                    .setOnAudioFocusChangeListener(listener, Handler(Looper.getMainLooper()))
                    .build()

                focusRequest = req
                audioManager.requestAudioFocus(req)
            } else {
                @Suppress("DEPRECATION")
                audioManager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN)
            }
        }

        if (config.muteAudio) setStreamsMuted(true)
        // A config mode of 0 means leave the mode alone, so savedMode is written, and later
        // restored, only when a non-zero mode is configured.
        if (config.audioManagerMode != 0) { savedMode = audioManager.mode; audioManager.mode = config.audioManagerMode }
        if (config.speakerphone) { savedSpeakerphone = audioManager.isSpeakerphoneOn; audioManager.isSpeakerphoneOn = true }
    }

    fun abandonFocus(config: RecordConfig?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val req = focusRequest
            if (req != null) {
                audioManager.abandonAudioFocusRequest(req)
                focusRequest = null
            }
        } else {
            @Suppress("DEPRECATION")
            val listener = focusListener
            if (listener != null) {
                audioManager.abandonAudioFocus(listener)
            }
        }
        focusListener = null

        // With a null config, only focus is released; volumes, mode and speakerphone stay as
        // requestFocus left them.
        if (config != null) {
            if (config.muteAudio) setStreamsMuted(false)
            if (config.audioManagerMode != 0) audioManager.mode = savedMode
            if (config.speakerphone) audioManager.isSpeakerphoneOn = savedSpeakerphone
        }
    }

    /** Mutes every stream, saving its volume, or restores the saved volume of each (its current one when none was saved). */
    fun setStreamsMuted(mute: Boolean) {
        for (stream in STREAM_TYPES) {
            if (mute) savedVolumes[stream] = audioManager.getStreamVolume(stream)
            // Example: STREAM_MUSIC at 7 is saved as 7 and set to 0 on mute, then set back to 7 on
            // unmute; a stream with no saved entry is rewritten with its own current volume.
            val volume = if (mute) 0 else savedVolumes[stream] ?: audioManager.getStreamVolume(stream)
            audioManager.setStreamVolume(stream, volume, 0)
        }
    }
}
