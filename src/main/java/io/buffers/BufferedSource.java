/*
 * Contract for a buffered byte source that is also a Source and an NIO ReadableByteChannel. It
 * adds typed reads (big- and little-endian ints, shorts and longs, decimal longs, UTF-8 text, byte
 * strings) plus request, require, skip and select. Only some of these declare EOFException.
 */
package io.buffers;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import okio.Buffer;
import okio.ByteString;

public interface BufferedSource extends Source, ReadableByteChannel {
    String readString(Charset charset);

    ByteString readByteString();

    boolean rangeEquals(long offset, ByteString bytes);

    boolean request(long byteCount);

    String readUtf8Line() throws EOFException;

    int readIntLe();

    short readShortLe() throws EOFException;

    Buffer buffer();

    void readTo(Buffer buffer, long byteCount) throws EOFException;

    void require(long byteCount);

    ByteString readByteStringOf(long byteCount);

    long readDecimalLong() throws EOFException;

    InputStream inputStream();

    byte[] readByteArray();

    boolean exhausted();

    /**
     * Takes okio.Sink, not this package's Sink.
     */
    long readAll(okio.Sink sink);

    /**
     * Returns okio's BufferedSource rather than this interface.
     */
    okio.BufferedSource peek();

    long readLongLe() throws EOFException;

    byte readByte();

    void readFully(byte[] sink) throws EOFException;

    int readInt();

    long readLong() throws EOFException;

    short readShort() throws EOFException;

    void skip(long byteCount);

    String readUtf8(long byteCount) throws EOFException;

    /**
     * The options are a SegmentList of ByteString candidates, and the answer is an int.
     */
    int select(SegmentList options);
}
