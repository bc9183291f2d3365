/*
 * Runs one shared Room statement bound to a single rowId when called, so it can be submitted as a
 * Callable. Each branch acquires the DAO's compiled statement and binds rowId at position 1. It
 * then executes the statement in a transaction, and in finally ends the transaction before
 * releasing the statement. The result is always Unit.INSTANCE.
 */
package app.engagement;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

/**
 * Runs one shared single-argument statement bound to rowId. Kind 0 uses the sync-failed increment
 * statement, kind 1 the delete-by-rowId one, and any other kind the delete-failed one.
 */
public final class StatsStatementTask implements Callable {
    public final EngagementDao dao;
    public final int rowId;
    public final int kind;

    /**
     * Argument order is dao, rowId, kind. Both ints are plain int, so swapping them compiles but
     * binds the kind as the rowId.
     */
    public StatsStatementTask(EngagementDao dao, int rowId, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.rowId = rowId;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                {
                    EngagementDao dao = this.dao;
                    SharedSQLiteStatement statement = dao.incrementSyncFailedStatement;
                    // acquire and the release in finally must stay paired so the shared statement
                    // can be handed out again on the next call.
                    SupportSQLiteStatement compiled = statement.acquire();
                    // SQLite parameters are 1-based, and the int rowId is widened to long for
                    // binding.
                    compiled.bindLong(1, this.rowId);
                    RoomDatabase database = dao.database;
                    // The transaction commits only if setTransactionSuccessful is reached. If
                    // executeUpdateDelete throws, endTransaction in finally rolls it back and the
                    // exception leaves call.
                    database.beginTransaction();
                    try {
                        compiled.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                        // Released after endTransaction so the compiled statement is returned to
                        // the shared statement on both success and failure.
                        statement.release(compiled);
                    }
                }
            case 1:
                {
                    EngagementDao dao = this.dao;
                    SharedSQLiteStatement statement = dao.deleteByRowIdStatement;
                    SupportSQLiteStatement compiled = statement.acquire();
                    compiled.bindLong(1, this.rowId);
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
            // Every kind other than 0 or 1 lands here, so an unexpected kind still runs the
            // delete-failed statement.
            default:
                {
                    EngagementDao dao = this.dao;
                    SharedSQLiteStatement statement = dao.deleteFailedStatement;
                    SupportSQLiteStatement compiled = statement.acquire();
                    compiled.bindLong(1, this.rowId);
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
