/*
 * Stand-in (README: Stand-ins): the I/O library's buffered source that peek() returns, under the
 * name the buffer interfaces use. Nothing that the app's jobs run reaches it.
 */
package io.buffers;

public interface PeekSource extends okio.BufferedSource {
}
