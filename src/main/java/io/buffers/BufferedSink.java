/*
 * Contract for a buffered byte sink that is also a Sink and an NIO WritableByteChannel. Most write
 * and emit methods return the sink, so calls can be chained.
 */
package io.buffers;

import java.nio.channels.WritableByteChannel;
import okio.Buffer;
import okio.ByteString;

public interface BufferedSink extends Sink, WritableByteChannel {
    /**
     * Returns an okio Buffer rather than a type of this package.
     */
    Buffer buffer();

    /**
     * Takes this package's Source and returns a long.
     */
    long writeAll(Source source);

    BufferedSink writeDecimalLong(long value);

    BufferedSink writeHexadecimalLong(long value);

    BufferedSink writeUtf8(String string);

    @Override
    void flush();

    BufferedSink emit();

    BufferedSink emitCompleteSegments();

    BufferedSink write(byte[] source);

    BufferedSink write(byte[] source, int offset, int byteCount);

    BufferedSink writeByte(int value);

    BufferedSink writeByteString(ByteString byteString);

    BufferedSink writeInt(int value);

    BufferedSink writeShort(int value);
}
