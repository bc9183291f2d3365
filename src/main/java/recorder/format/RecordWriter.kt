package recorder.format

import android.media.MediaCodec
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.media.MediaMuxer
import recorder.config.AudioEncoder
import recorder.config.RecordConfig
import java.io.Closeable
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes a recording's 16-bit PCM as its encoder names it: a WAV file (its header's sizes set at
 * [close]), the raw PCM, or the frames of Android's MediaCodec encoder for that type, in the
 * container MediaMuxer writes for it (MPEG-4 for AAC, 3GPP for AMR, OGG for Opus) or as the codec's
 * stream (FLAC). Without an output path, what would go to the file goes to [stream].
 */
class RecordWriter(private val config: RecordConfig, private val stream: (ByteArray) -> Unit) : Closeable {
    private val path = config.path
    private val codec: MediaCodec?
    private val muxer: MediaMuxer?
    private val file: RandomAccessFile?
    private val info = MediaCodec.BufferInfo()
    private var track = -1
    private var pcmBytes = 0L

    init {
        val (mime, container) = when (config.encoder) {
            AudioEncoder.AacLc, AudioEncoder.AacEld, AudioEncoder.AacHe -> MediaFormat.MIMETYPE_AUDIO_AAC to MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
            AudioEncoder.AmrNb -> MediaFormat.MIMETYPE_AUDIO_AMR_NB to MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP
            AudioEncoder.AmrWb -> MediaFormat.MIMETYPE_AUDIO_AMR_WB to MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP
            AudioEncoder.Opus -> MediaFormat.MIMETYPE_AUDIO_OPUS to MediaMuxer.OutputFormat.MUXER_OUTPUT_OGG
            AudioEncoder.Flac -> MediaFormat.MIMETYPE_AUDIO_FLAC to null
            AudioEncoder.Pcm16bits, AudioEncoder.Wav -> null to null
        }
        codec = mime?.let {
            val format = MediaFormat.createAudioFormat(it, config.sampleRate, config.channelCount)
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate)
            when (config.encoder) {
                AudioEncoder.AacLc -> CodecProfileLevel.AACObjectLC
                AudioEncoder.AacEld -> CodecProfileLevel.AACObjectELD
                AudioEncoder.AacHe -> CodecProfileLevel.AACObjectHE
                else -> null
            }?.let { profile -> format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile) }
            MediaCodec.createEncoderByType(it).apply { configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE); start() }
        }
        muxer = if (path != null && container != null) MediaMuxer(path, container) else null
        file = if (path != null && muxer == null) RandomAccessFile(path, "rw").apply { setLength(0) } else null
        if (config.encoder == AudioEncoder.Wav) file?.write(wavHeader(0))
    }

    /** Takes the first [count] bytes of [pcm]. */
    fun write(pcm: ByteArray, count: Int) {
        val codec = codec ?: return output(pcm.copyOf(count))
        var offset = 0
        while (offset < count) {
            val index = codec.dequeueInputBuffer(TIMEOUT_US)
            if (index >= 0) {
                val input = codec.getInputBuffer(index)!!
                val size = minOf(input.remaining(), count - offset)
                input.put(pcm, offset, size)
                codec.queueInputBuffer(index, 0, size, timeUs(), 0)
                pcmBytes += size
                offset += size
            }
            drain(false)
        }
    }

    /** Ends the output: the codec is drained to its end of stream, the container or WAV header finished. */
    override fun close() {
        try {
            codec?.let { codec ->
                var index: Int
                do index = codec.dequeueInputBuffer(TIMEOUT_US) while (index < 0)
                codec.queueInputBuffer(index, 0, 0, timeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                drain(true)
                codec.stop()
                codec.release()
            }
            if (track >= 0) muxer?.stop()
            muxer?.release()
            if (config.encoder == AudioEncoder.Wav) file?.run { seek(0); write(wavHeader(length() - 44)) }
        } finally {
            file?.close()
        }
    }

    /** Hands on the codec's frames; at the end, until its end of stream. */
    private fun drain(end: Boolean) {
        val codec = codec!!
        while (true) {
            val index = codec.dequeueOutputBuffer(info, if (end) TIMEOUT_US else 0)
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && muxer != null) {
                track = muxer.addTrack(codec.outputFormat)
                muxer.start()
            }
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER && !end) return
            if (index < 0) continue
            val frame = codec.getOutputBuffer(index)!!
            if (info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                if (muxer != null) muxer.writeSampleData(track, frame, info)
                else output(ByteArray(info.size).also { frame.position(info.offset); frame.get(it) })
            }
            codec.releaseOutputBuffer(index, false)
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
        }
    }

    private fun output(bytes: ByteArray) = if (file != null) file.write(bytes) else stream(bytes)

    private fun timeUs() = pcmBytes * 1_000_000 / (config.sampleRate * config.channelCount * 2)

    /** The 44-byte header of a 16-bit PCM WAV file holding [dataSize] bytes of samples. */
    private fun wavHeader(dataSize: Long): ByteArray {
        val blockAlign = config.channelCount * 2
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt((36 + dataSize).toInt()).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(config.channelCount.toShort()).putInt(config.sampleRate)
            .putInt(config.sampleRate * blockAlign).putShort(blockAlign.toShort()).putShort(16)
            .put("data".toByteArray()).putInt(dataSize.toInt()).array()
    }

    private companion object {
        const val TIMEOUT_US = 10_000L
    }
}
