/*
 * Contract for a byte source: read takes an okio Buffer and a count, returning a long.
 */
package io.buffers;

import java.io.Closeable;
import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
    long read(Buffer buffer, long byteCount);

    Timeout timeout();
}
