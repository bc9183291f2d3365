/*
 * Writes one EngagementStats row through the DAO's Room adapters inside a transaction, inserting
 * or updating by kind. It returns Unit.INSTANCE so it can run as a Callable.
 */
package app.engagement;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;

import kotlin.Unit;

public final class StatsWriteTask implements Callable {
    public final EngagementDao dao;
    public final EngagementStats stats;
    public final int kind;

    /**
     * The stats object is kept by reference and read only when call runs, so field changes made
     * before then are what get written.
     */
    public StatsWriteTask(EngagementDao dao, EngagementStats stats, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.stats = stats;
    }

    @Override
    public final Object call() {
        // kind 0 inserts the row, any other kind updates it
        switch (this.kind) {
            case 0:
                {
                    EngagementDao dao = this.dao;
                    RoomDatabase database = dao.database;
                    database.beginTransaction();
                    try {
                        dao.insertionAdapter.insert(this.stats);
                        // Marking success after the adapter call means an exception from insert
                        // skips the commit.
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        // endTransaction runs on every path. It commits when success was marked,
                        // otherwise it rolls back while the adapter's exception propagates.
                        database.endTransaction();
                    }
                }
            default:
                {
                    EngagementDao dao = this.dao;
                    RoomDatabase database = dao.database;
                    database.beginTransaction();
                    try {
                        dao.updateAdapter.handle(this.stats);
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                }
        }
    }
}
