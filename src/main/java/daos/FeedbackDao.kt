/*
 * The DAO of FeedbackEntity (ZennonixDB.getFeedbackDao()).
 */
package daos

import androidx.room.RoomDatabase

class FeedbackDao(db: RoomDatabase) {
    @JvmField
    val database: RoomDatabase = db
}
