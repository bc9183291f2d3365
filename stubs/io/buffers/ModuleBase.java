/*
 * Stand-in (README: Stand-ins): the I/O library's async timeout as CleanupThread (its watchdog)
 * names it: the shared lock, the head of the timeout queue and the timedOut callback, with the
 * accessor names the code calls. Nothing that the app's jobs run reaches it.
 */
package io.buffers;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ModuleBase {
    public static final Object Companion = new Object();
    private static final Lock lock = new ReentrantLock();
    private static ModuleBase head;

    public static Lock access$getLock$cp() {
        return lock;
    }

    public static ModuleBase access$getHead$cp() {
        return head;
    }

    public static void access$setHead$cp(ModuleBase node) {
        head = node;
    }

    public void timedOut() {
    }
}
