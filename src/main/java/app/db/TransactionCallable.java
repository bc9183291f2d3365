/*
 * Runs one write for a BatchRecord inside a Room transaction, picked by kind: an insert that
 * returns the new row id, or the handler's operation, which returns Unit. The transaction commits
 * only when the operation returns normally.
 */
package app.db;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import kotlin.Unit;

public final class TransactionCallable implements Callable {
    // 0 inserts the entity and returns its row id; any other value runs the handler on it
    public final int kind;

    public final DaoHolder dao;
    public final BatchRecord entity;

    public TransactionCallable(DaoHolder dao, BatchRecord entity, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.entity = entity;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                RoomDatabase db = dao.database;
                db.beginTransaction();
                try {
                    // The row id is boxed into a Long because call returns Object.
                    long id = dao.insertionAdapter.insertAndReturnId(entity);
                    db.setTransactionSuccessful();
                    return Long.valueOf(id);
                } finally {
                    // If the insert threw, the transaction was never marked successful, so this
                    // rolls it back.
                    db.endTransaction();
                }
            default:
                RoomDatabase db2 = dao.database;
                db2.beginTransaction();
                try {
                    // If handle throws, endTransaction rolls back, and the exception reaches the
                    // caller.
                    dao.entityHandler.handle(entity);
                    db2.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db2.endTransaction();
                }
        }
    }
}
