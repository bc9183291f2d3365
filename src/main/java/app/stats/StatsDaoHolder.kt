package app.stats

import androidx.room.RoomDatabase
import app.pushsync.InsertionAdapter
import app.pushsync.StatsDeleteQuery
import app.tracking.EntityHandler
import com.zoho.zennonix.core.ZennonixDB

internal class StatsDaoHolder(
    db: ZennonixDB
) {
    @JvmField
    val database: RoomDatabase = db

    @JvmField
    val crashStatsDao: InsertionAdapter<CrashRecord> =
        InsertionAdapter(
        db, 10)

    @JvmField
    val nonFatalStatsDao: EntityHandler<NonFatalRecord> = EntityHandler(db, 2)

    /**
     * These delete queries are built once per holder against the same database. Their instances
     * are not kept.
     */
    init {
        StatsDeleteQuery(db, 21)
        StatsDeleteQuery(db, 22)
        StatsDeleteQuery(db, 23)
    }
}
