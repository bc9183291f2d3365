package recorder.format

import recorder.config.RecordConfig

/** An encoder's output format; only some can go to the record stream when there is no output path. */
abstract class RecordFormat {
    abstract fun supportsStreaming(config: RecordConfig): Boolean
}

/** A format written in a container, finished when the recording ends: it needs a file. */
class ContainerFormat(val kind: Int) : RecordFormat() {
    override fun supportsStreaming(config: RecordConfig) = false
}

/** A format of encoded frames, which can be streamed as they come. */
class EncodedFormat(val kind: Int) : RecordFormat() {
    override fun supportsStreaming(config: RecordConfig) = true
}
