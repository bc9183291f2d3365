/*
 * The DAO of AttachmentEntity (ZennonixDB.getAttachmentDao()).
 */
package statsstore

import androidx.room.RoomDatabase

class AttachmentDao(db: RoomDatabase) {
    @JvmField
    val database: RoomDatabase = db
}
