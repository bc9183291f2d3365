/*
 * Contract for a byte sink: write receives an okio Buffer and a byte count, plus flush, close and
 * a Timeout.
 */
package io.buffers;

import java.io.Closeable;
import java.io.Flushable;
import okio.Buffer;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
    @Override
    void close();

    @Override
    void flush();

    Timeout timeout();

    void write(Buffer buffer, long byteCount);
}
