/*
 * Stand-in (README: Stand-ins): the I/O library's sink, under the name the buffer interfaces use.
 * Nothing that the app's jobs run reaches it.
 */
package io.buffers;

public interface DataSink extends okio.Sink {
}
