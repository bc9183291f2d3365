package recorder.plugin

import recorder.config.RecordConfig

/** What a recorder offers Flutter: start, stop (with the output path), pause, resume, cancel and the levels. */
interface RecorderApi {
    fun start(config: RecordConfig)
    fun stop(callback: ((String?) -> Unit)?)
    fun pause()
    fun resume()
    fun cancel()
    fun isRecording(): Boolean
    fun isPaused(): Boolean
    fun getAmplitudes(): List<Double>
    fun dispose()
}
