package io.buffers;

import java.nio.channels.WritableByteChannel;
import okio.Buffer;
import okio.ByteString;

/**
 * Each write method returns a BufferedSink so calls can be chained. flush again declares no
 * checked exception.
 */
public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer buffer();

    long writeAll(Source source);

    BufferedSink writeDecimalLong(long j);

    BufferedSink writeHexadecimalLong(long j);

    BufferedSink writeUtf8(String string);

    @Override
    void flush();

    BufferedSink emit();

    BufferedSink emitCompleteSegments();

    BufferedSink write(byte[] source);

    BufferedSink write(byte[] source, int offset, int byteCount);

    BufferedSink writeByte(int i);

    BufferedSink writeByteString(ByteString byteString);

    BufferedSink writeInt(int i);

    BufferedSink writeShort(int i);
}
