/*
 * Room's insert adapter for the SDK's tables, the table chosen by kind: 8 EngagementStats,
 * 10 ANRStats, 11 CrashStats, 12 NonFatalStats, 13 ZennonixUserInfo, 15 ZennonixJwtInfo, any other
 * ZennonixDeviceInfo.
 * A rowId of 0 lets SQLite assign the next one.
 */
package app.pushsync

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import dbsupport.bindRow
import dbsupport.columnNames
import dbsupport.rowValues

class InsertionAdapter<T : Any>(db: RoomDatabase, @JvmField val kind: Int) : EntityInsertionAdapter<T>(db) {
    private val table = when (kind) {
        8 -> "EngagementStats"
        10 -> "ANRStats"
        11 -> "CrashStats"
        12 -> "NonFatalStats"
        13 -> "ZennonixUserInfo"
        15 -> "ZennonixJwtInfo"
        else -> "ZennonixDeviceInfo"
    }

    override fun createQuery(): String {
        val names = columnNames(table)
        return "INSERT OR ABORT INTO `$table` (${names.joinToString(",") { "`$it`" }}) VALUES (nullif(?, 0)" +
            ",?".repeat(names.size - 1) + ")"
    }

    override fun bind(statement: SupportSQLiteStatement, entity: T) = statement.bindRow(rowValues(entity))
}
