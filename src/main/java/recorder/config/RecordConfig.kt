/*
 * Holds the settings for one recording and normalises two raw inputs on construction:
 * pauseModeIndex becomes a FocusType and the encoder name becomes an AudioEncoder. copy feeds the
 * normalised values back in as raw inputs, so the mapping runs again for the new instance. The
 * copy gets its own bitRate, sampleRate and channelCount, while device and rawMap refer to the
 * same objects.
 */
package recorder.config

import android.media.AudioDeviceInfo

class RecordConfig(
    val path: String?,
    encoder: String,
    var bitRate: Int,
    var sampleRate: Int,
    var channelCount: Int,
    val device: AudioDeviceInfo?,
    val echoCancel: Boolean,
    val noiseSuppress: Boolean,
    val autoGainControl: Boolean,
    val streamingEnabled: Boolean,
    val muteAudio: Boolean,
    val muteSpeaker: Boolean,
    val bufferSize: Int,
    val speakerphone: Boolean,
    val audioManagerMode: Int,
    pauseModeIndex: Int,
    val sessionId: Int?,
    val rawMap: LinkedHashMap<*, *>,
) {
    /**
     * Indexes 0, 1 and 2 map directly, and any other index, such as -1 or 7, falls back to PAUSE.
     */
    val pauseMode = when (pauseModeIndex) {
        0 -> FocusType.NONE
        1 -> FocusType.PAUSE
        2 -> FocusType.PAUSE_RESUME
        else -> FocusType.PAUSE
    }

    // Unknown encoder names fall back to AAC-LC.
    val encoder = AudioEncoder.entries.firstOrNull { it.value == encoder } ?: AudioEncoder.AacLc

    /**
     * pauseMode.ordinal only maps back to the same FocusType when FocusType's ordinals line up
     * with the 0, 1, 2 mapping above.
     */
    fun copy(): RecordConfig {
        return RecordConfig(
            path = path,
            encoder = encoder.value,
            bitRate = bitRate,
            sampleRate = sampleRate,
            channelCount = channelCount,
            device = device,
            echoCancel = echoCancel,
            noiseSuppress = noiseSuppress,
            autoGainControl = autoGainControl,
            streamingEnabled = streamingEnabled,
            muteAudio = muteAudio,
            muteSpeaker = muteSpeaker,
            bufferSize = bufferSize,
            speakerphone = speakerphone,
            audioManagerMode = audioManagerMode,
            pauseModeIndex = pauseMode.ordinal,
            sessionId = sessionId,
            rawMap = rawMap
        )
    }
}
