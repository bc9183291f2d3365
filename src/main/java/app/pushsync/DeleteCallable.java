/*
 * Runs one prepared single-argument statement from a chosen DAO inside a transaction, binding an
 * int id to its only placeholder. The kind field picks the type that dao is cast to, and with it
 * whose shared statement and database are used. call returns Unit.INSTANCE, so Kotlin callers get
 * a Unit result.
 */
package app.pushsync;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

import app.stats.CrashStatsDao;
import app.stats.ErrorStatsDao;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class DeleteCallable implements Callable {
    public final int id;

    /**
     * 0 means StatsDatabase, 1 means ErrorStatsDao and any other value means CrashStatsDao; it
     * must match dao's real type, or the cast in call throws ClassCastException.
     */
    public final int kind;

    public final Object dao;

    public DeleteCallable(int id, int kind, Object dao) {
        this.kind = kind;
        this.dao = dao;
        this.id = id;
    }

    @Override
    public final Object call() {
        SharedSQLiteStatement query;
        RoomDatabase db;
        SupportSQLiteStatement stmt;
        switch(this.kind) {
            case 0: {
                StatsDatabase statsDatabase = (StatsDatabase) this.dao;
                query = statsDatabase.intArgStatement;
                // acquire hands out the DAO's shared compiled statement, so it must be released on
                // every path, which the finally block does.
                stmt = query.acquire();
                stmt.bindLong(1, this.id);
                db = statsDatabase.database;
                db.beginTransaction();
                try {
                    stmt.execute();
                    // This is skipped if execute throws, so endTransaction then rolls the change
                    // back instead of committing it.
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    query.release(stmt);
                }
            }
            case 1: {
                ErrorStatsDao errorStatsDao = (ErrorStatsDao) this.dao;
                query = errorStatsDao.intArgStatement;
                stmt = query.acquire();
                stmt.bindLong(1, this.id);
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
                query = crashStatsDao.intArgStatement;
                stmt = query.acquire();
                stmt.bindLong(1, this.id);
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
