package app.engagement;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

/**
 * Like StatsStatementTask, but each statement takes two bound values, timestamp then count. Kind 0
 * uses the total-duration statement, and any other kind the time-range one.
 */
public final class StatsTimestampTask implements Callable {
    public final EngagementDao dao;
    public final long timestamp;
    public final int count;
    public final int kind;

    /**
     * Constructor order is timestamp, count, kind. Swapping the two ints compiles but selects the
     * wrong statement.
     */
    public StatsTimestampTask(EngagementDao dao, long timestamp, int count, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.timestamp = timestamp;
        this.count = count;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                {
                    EngagementDao dao = this.dao;
                    SharedSQLiteStatement statement = dao.decrementTotalDurationStatement;
                    SupportSQLiteStatement compiled = statement.acquire();
                    // Position 1 is the timestamp and position 2 the count. Reversing them would
                    // bind the count where the timestamp belongs.
                    compiled.bindLong(1, this.timestamp);
                    compiled.bindLong(2, this.count);
                    RoomDatabase database = dao.database;
                    database.beginTransaction();
                    try {
                        compiled.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        // endTransaction runs before release, so the statement returns for reuse
                        // only after the transaction has closed, even on failure.
                        database.endTransaction();
                        statement.release(compiled);
                    }
                }
            default:
                {
                    EngagementDao dao = this.dao;
                    SharedSQLiteStatement statement = dao.decrementTotalCountInTimeRangeStatement;
                    SupportSQLiteStatement compiled = statement.acquire();
                    compiled.bindLong(1, this.timestamp);
                    compiled.bindLong(2, this.count);
                    RoomDatabase database = dao.database;
                    database.beginTransaction();
                    try {
                        compiled.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                        statement.release(compiled);
                    }
                }
        }
    }
}
