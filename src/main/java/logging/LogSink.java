package logging;

import kotlin.coroutines.Continuation;

/**
 * Suspend-style sink: the async methods take a Continuation and return an untyped result.
 */
public interface LogSink {
    Object sendAsync(String message, Continuation continuation);

    Object flushAsync(Continuation continuation);

    boolean isActive();

    boolean isReady();

    long getDelay();

    void setActive(boolean active);
}
