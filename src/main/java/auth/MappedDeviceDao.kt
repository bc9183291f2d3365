/*
 * The DAO of ZennonixJwtInfo (ZennonixDB.getJwtDao()); RoomCallable's last kind reads its row.
 */
package auth

import androidx.room.RoomDatabase

class MappedDeviceDao(db: RoomDatabase) {
    @JvmField
    val database: RoomDatabase = db
}
