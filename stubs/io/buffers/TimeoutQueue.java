/*
 * Stand-in (README: Stand-ins): the I/O library's wait for the next async timeout. With no timeouts
 * queued it answers the head, which tells the watchdog to stop. Nothing that the app's jobs run
 * reaches it.
 */
package io.buffers;

public final class TimeoutQueue {
    public static ModuleBase awaitTimeout() throws InterruptedException {
        return ModuleBase.access$getHead$cp();
    }
}
