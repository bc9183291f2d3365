/*
 * Log levels with numeric priorities, from VERBOSE at 1 up to ERROR at 5.
 */
package logging;

public enum LogLevel {
    DEBUG(2),
    VERBOSE(1),
    INFO(3),
    WARNING(4),
    ERROR(5);

    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
