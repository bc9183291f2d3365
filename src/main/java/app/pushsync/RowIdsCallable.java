/*
 * Deletes a batch of PNStats rows named by rowId, or bumps their syncFailedCounter, in one
 * statement. call builds an IN list with one placeholder per list element, compiles it, binds each
 * id in list order and runs it in a transaction, returning Unit.INSTANCE.
 */
package app.pushsync;

import androidx.room.RoomDatabase;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class RowIdsCallable implements Callable {

    /**
     * 0 deletes the listed rows; any other value increments their syncFailedCounter by 1.
     */
    public final int kind;

    public final StatsDatabase statsDatabase;
    public final List rowIds;

    public RowIdsCallable(StatsDatabase statsDatabase, List rowIds, int kind) {
        this.statsDatabase = statsDatabase;
        this.rowIds = rowIds;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        List rowIds;
        int index;
        StringBuilder sqlBuilder;
        RoomDatabase db;
        SupportSQLiteStatement stmt;
        switch(this.kind) {
            case 0: {
                sqlBuilder = new StringBuilder("DELETE FROM PNStats WHERE rowId IN (");
                rowIds = this.rowIds;
                // Appends one comma-separated ? per id, so three ids end up as "DELETE FROM
                // PNStats WHERE rowId IN (?,?,?)" once the closing parenthesis is added.
                StringUtil.appendPlaceholders(sqlBuilder, rowIds.size());
                sqlBuilder.append(")");
                String sql = sqlBuilder.toString();
                db = this.statsDatabase.database;
                stmt = db.compileStatement(sql);
                // Placeholder indexes are 1-based and follow list order, so the n-th element binds
                // to index n.
                index = 1;
                // Elements must be Integer or null; anything else fails the cast while binding.
                for (Integer rowId : (List<Integer>) rowIds) {
                    if (rowId == null) {
                        // A null entry binds SQL NULL, which matches no row in the IN comparison.
                        stmt.bindNull(index);
                    }
                    else {
                        stmt.bindLong(index, rowId.intValue());
                    }

                    ++index;
                }

                // Binding happens before the transaction opens and only execute runs inside it; a
                // throw skips setTransactionSuccessful, so nothing is committed.
                db.beginTransaction();
                try {
                    stmt.execute();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
            default: {
                // Each matching row is updated once per execution, so an id listed twice still
                // gains only 1.
                sqlBuilder = new StringBuilder("UPDATE PNStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId IN (");
                rowIds = this.rowIds;
                StringUtil.appendPlaceholders(sqlBuilder, rowIds.size());
                sqlBuilder.append(")");
                String sql = sqlBuilder.toString();
                db = this.statsDatabase.database;
                stmt = db.compileStatement(sql);
                index = 1;
                for (Integer rowId : (List<Integer>) rowIds) {
                    if (rowId == null) {
                        stmt.bindNull(index);
                    }
                    else {
                        stmt.bindLong(index, rowId.intValue());
                    }

                    ++index;
                }

                db.beginTransaction();
                try {
                    stmt.execute();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }
    }
}
