/*
 * A single shared Object instance, usable as a process-wide synchronization monitor.
 */
package keystore;

public abstract class SyncLocks {

    public static final Object LOCK = new Object();
}
