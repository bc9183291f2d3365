/*
 * Runs one of two shared Room statements without arguments inside a database transaction, as a
 * Callable whose kind picks the statement. Each branch takes the statement from the DaoHolder,
 * executes it, marks the transaction successful, then ends the transaction and returns the
 * statement in a finally block. Either branch returns Kotlin's Unit.
 */
package app.db;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;

public final class StatementCallable implements Callable {
    // 0 runs the clear-current statement, any other value the delete-all one
    public final int kind;
    public final DaoHolder dao;

    public StatementCallable(DaoHolder dao, int kind) {
        this.kind = kind;
        this.dao = dao;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                SharedSQLiteStatement sharedStatement = dao.clearCurrentStatement;
                // The acquired statement must be released after use, which the finally block does
                // on every exit.
                SupportSQLiteStatement statement = sharedStatement.acquire();

                RoomDatabase db = dao.database;
                // If execute throws, setTransactionSuccessful is skipped, so endTransaction rolls
                // the work back.
                db.beginTransaction();
                try {
                    statement.execute();
                    db.setTransactionSuccessful();

                    return Unit.INSTANCE;
                } finally {
                    // The transaction ends before the statement is released, whether or not
                    // execution succeeded.
                    db.endTransaction();
                    sharedStatement.release(statement);
                }

            default:
                // Both branches return from the try, so neither case falls through into the other.
                sharedStatement = dao.deleteAllStatement;
                statement = sharedStatement.acquire();
                db = dao.database;
                db.beginTransaction();
                try {
                    statement.execute();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    sharedStatement.release(statement);
                }
        }
    }
}
