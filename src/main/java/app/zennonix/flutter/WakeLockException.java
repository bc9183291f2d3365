/*
 * Checked exception for wake lock failures; the no-argument form carries a fixed message that asks
 * for a foreground activity.
 */
package app.zennonix.flutter;

public final class WakeLockException extends Exception {
    public WakeLockException() {
        super("wakelock requires a foreground activity");
    }

    public WakeLockException(int i) {}

    public WakeLockException(String message) {
        super(message);
    }
}
