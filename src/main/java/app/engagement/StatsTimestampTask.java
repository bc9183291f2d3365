package app.engagement;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

/**
 * Like StatsStatementTask, but each statement takes two bound values, timestamp then rowId. Kind 0
 * uses the undo-attempt statement, and any other kind the set-last-attempt one.
 */
public final class StatsTimestampTask implements Callable {
    public final EngagementDao dao;
    public final long timestamp;
    public final int rowId;
    public final int kind;

    /**
     * Constructor order is timestamp, rowId, kind. Swapping the two ints compiles but selects the
     * wrong statement.
     */
    public StatsTimestampTask(EngagementDao dao, long timestamp, int rowId, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.timestamp = timestamp;
        this.rowId = rowId;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                {
                    EngagementDao dao = this.dao;
                    SharedSQLiteStatement statement = dao.undoAttemptStatement;
                    SupportSQLiteStatement compiled = statement.acquire();
                    // Position 1 is the timestamp and position 2 the rowId. Reversing them would
                    // bind the rowId where the timestamp belongs.
                    compiled.bindLong(1, this.timestamp);
                    compiled.bindLong(2, this.rowId);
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
                    SharedSQLiteStatement statement = dao.setLastAttemptStatement;
                    SupportSQLiteStatement compiled = statement.acquire();
                    compiled.bindLong(1, this.timestamp);
                    compiled.bindLong(2, this.rowId);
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
