package app.db;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import app.handlers.EntityHandler;
import app.pushsync.InsertionAdapter;
import kotlin.Unit;

/**
 * Wraps one write of a record in a transaction on the DAO's database. call() returns the new row
 * id or Unit.
 */
public final class TransactionCallable implements Callable {
    // 0 inserts the entity and returns its row id; any other value runs the handler on it
    public final int kind;

    public final DaoHolder dao;
    public final BatchRecord entity;

    public TransactionCallable(DaoHolder kotlinDaoHolder, BatchRecord batchRecord, int kind) {
        this.kind = kind;
        this.dao = kotlinDaoHolder;
        this.entity = batchRecord;
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        DaoHolder kotlinDaoHolder = this.dao;
        BatchRecord batchRecord = this.entity;
        switch (kind) {
            case 0:
                RoomDatabase db = (RoomDatabase) kotlinDaoHolder.database;
                db.beginTransaction();
                try {
                    long id = ((InsertionAdapter) kotlinDaoHolder.insertionAdapter).insertAndReturnId(batchRecord);
                    // Marked successful only after the insert returns. If it throws,
                    // endTransaction in finally rolls the insert back and the exception
                    // propagates.
                    db.setTransactionSuccessful();
                    // Boxed because call() returns Object.
                    return Long.valueOf(id);
                } finally {
                    db.endTransaction();
                }
            default:
                RoomDatabase db2 = (RoomDatabase) kotlinDaoHolder.database;
                db2.beginTransaction();
                try {
                    ((EntityHandler) kotlinDaoHolder.entityHandler).handle(batchRecord);
                    db2.setTransactionSuccessful();
                    // Unit.INSTANCE gives Kotlin callers a Unit result.
                    return Unit.INSTANCE;
                } finally {
                    db2.endTransaction();
                }
        }
    }
}
