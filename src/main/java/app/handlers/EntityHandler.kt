/*
 * Room's update adapter for the SDK's tables, the row found by rowId and the table chosen by kind:
 * 0 EngagementStats, 1 ZennonixDeviceInfo, 2 ANRStats, any other ZennonixUserInfo.
 */
package app.handlers

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import dbsupport.bindRow
import dbsupport.columnNames
import dbsupport.rowValues

class EntityHandler<T : Any>(db: RoomDatabase, @JvmField val kind: Int) : EntityDeletionOrUpdateAdapter<T>(db) {
    private val table = when (kind) {
        0 -> "EngagementStats"
        1 -> "ZennonixDeviceInfo"
        2 -> "ANRStats"
        else -> "ZennonixUserInfo"
    }

    override fun createQuery(): String =
        "UPDATE OR ABORT `$table` SET ${columnNames(table).joinToString(",") { "`$it` = ?" }} WHERE `rowId` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: T) {
        val values = rowValues(entity)
        statement.bindRow(values + values[0])
    }
}
