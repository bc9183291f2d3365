/*
 * Background loop that, while holding the shared ModuleBase lock, waits for the next timed-out
 * entry. It exits after clearing the head when the wait hands back the head itself. Any other
 * non-null result gets its timedOut callback after the lock is released.
 */
package io.buffers;

import java.util.concurrent.locks.Lock;

public final class CleanupThread extends Thread {
    public CleanupThread(String name) {
        super(name);
    }

    @Override
    public final void run() {
        while (true) {
            // An InterruptedException from the wait is caught and ignored and the outer loop
            // restarts, so the thread ends only through the head check.
            try {
                while (true) {
                    ModuleBase.Companion.getClass();
                    Lock lock = ModuleBase.access$getLock$cp();
                    lock.lock();
                    ModuleBase timedOut;
                    try {
                        timedOut = TimeoutQueue.awaitTimeout();
                        // The head itself being returned means the queue stayed empty: stop the thread
                        if (timedOut == ModuleBase.access$getHead$cp()) {
                            ModuleBase.access$setHead$cp(null);
                            return;
                        }
                    } finally {
                        // Unlocked before timedOut runs, so the callback executes outside the
                        // shared lock.
                        lock.unlock();
                    }
                    // A null result skips the callback and the loop waits again.
                    if (timedOut != null) {
                        timedOut.timedOut();
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
