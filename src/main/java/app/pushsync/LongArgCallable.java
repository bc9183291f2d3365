/*
 * Executes a DAO's shared long-argument statement in a transaction, binding value as its first
 * parameter and returning Unit.INSTANCE. kind selects among four DAO types and dao is cast to
 * match. In finally the transaction is ended and the statement released, whether or not execution
 * succeeded.
 */
package app.pushsync;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

import app.engagement.EngagementDao;

import app.stats.CrashStatsDao;
import app.stats.ErrorStatsDao;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class LongArgCallable implements Callable {
    /**
     * 0 is StatsDatabase, 1 EngagementDao, 2 ErrorStatsDao and anything else CrashStatsDao; unlike
     * in DeleteCallable, 1 here is not ErrorStatsDao, so kind codes do not carry over between the
     * two classes.
     */
    public final int kind;

    public final long value;

    /**
     * Must be an instance of the type that kind selects, otherwise call fails with
     * ClassCastException before any statement is acquired.
     */
    public final Object dao;

    public LongArgCallable(int kind, long value, Object dao) {
        this.value = value;
        this.dao = dao;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        SharedSQLiteStatement query;
        RoomDatabase db;
        SupportSQLiteStatement stmt;
        switch(this.kind) {
            case 0: {
                StatsDatabase statsDatabase = (StatsDatabase) this.dao;
                query = statsDatabase.longArgStatement;
                stmt = query.acquire();
                // Index 1 is the statement's first placeholder; SQLite parameter indexes start at
                // 1, not 0.
                stmt.bindLong(1, this.value);
                db = statsDatabase.database;
                db.beginTransaction();
                try {
                    stmt.execute();
                    // Only reached after execute returns, so an exception leaves the transaction
                    // unmarked and endTransaction rolls it back.
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // The transaction is ended before the statement goes back to the shared pool
                    // for reuse.
                    db.endTransaction();
                    query.release(stmt);
                }
            }
            case 1: {
                EngagementDao engagementDao = (EngagementDao) this.dao;
                query = engagementDao.longArgStatement;
                stmt = query.acquire();
                stmt.bindLong(1, this.value);
                db = engagementDao.database;
                db.beginTransaction();
                try {
                    stmt.execute();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    query.release(stmt);
                }
            }
            case 2: {
                ErrorStatsDao errorStatsDao = (ErrorStatsDao) this.dao;
                query = errorStatsDao.longArgStatement;
                stmt = query.acquire();
                stmt.bindLong(1, this.value);
                db = errorStatsDao.database;
                db.beginTransaction();
                try {
                    stmt.execute();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    query.release(stmt);
                }
            }
            default: {
                CrashStatsDao crashStatsDao = (CrashStatsDao) this.dao;
                query = crashStatsDao.longArgStatement;
                stmt = query.acquire();
                stmt.bindLong(1, this.value);
                db = crashStatsDao.database;
                db.beginTransaction();
                try {
                    stmt.execute();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    query.release(stmt);
                }
            }
        }
    }
}
