package io.buffers;

import java.util.concurrent.locks.Lock;

import kotlin.Unit;

public final class CleanupThread extends Thread {
    public CleanupThread(String str) {
        super(str);
    }

    @Override
    public final void run() {
        // The outer loop swallows InterruptedException and resumes, so interrupting this thread
        // does not stop it.
        while (true) {
            try {
                while (true) {
                    ModuleBase.Companion.getClass();
                    Lock $lock = ModuleBase.access$getLock$cp();
                    $lock.lock();
                    ModuleBase moduleBase;
                    try {
                        // awaitTimeout is always called while holding the shared lock.
                        moduleBase = TimeoutQueue.awaitTimeout();
                        // The head itself being returned means the queue stayed empty: stop the thread
                        if (moduleBase == ModuleBase.access$getHead$cp()) {
                            ModuleBase.access$setHead$cp((ModuleBase) null);
                            return;
                        }
                        Unit unit = Unit.INSTANCE;
                    } finally {
                        $lock.unlock();
                    }
                    // timedOut runs after the lock is released, so callbacks never hold it. A null
                    // result just loops back to wait again.
                    if (moduleBase != null) {
                        moduleBase.timedOut();
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
