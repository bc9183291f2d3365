package recorder.config

/**
 * The encoders a recording can use, by the name Flutter gives ([value]); the recorder maps their
 * ordinals to output formats.
 */
enum class AudioEncoder(val value: String) {
    AacLc("aacLc"),
    AacEld("aacEld"),
    AacHe("aacHe"),
    AmrNb("amrNb"),
    AmrWb("amrWb"),
    Opus("opus"),
    Flac("flac"),
    Pcm16bits("pcm16bits"),
    Wav("wav"),
}
