/*
 * The DAO of ZennonixJwtInfo (ZennonixDB.getJwtDao()); RoomCallable's last kind reads its row.
 */
package auth

import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.pushsync.InsertionAdapter
import app.pushsync.RoomCallable
import app.util.CoroutineUtils
import java.util.concurrent.Callable

class MappedDeviceDao(db: RoomDatabase) {
    @JvmField
    val database: RoomDatabase = db

    private val insertionAdapter = InsertionAdapter<MappedDeviceAuth>(db, 15)

    /** The token row of a device, or null. */
    suspend fun tokenOf(deviceId: String): MappedDeviceAuth? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM ZennonixJwtInfo WHERE mappedDeviceId = ? LIMIT 1", 1)
        query.bindString(1, deviceId)
        return CoroutineUtils.execute(database, CancellationSignal(), RoomCallable(5, this, query)) as MappedDeviceAuth?
    }

    /** Keeps this row as the device's only token row. */
    suspend fun save(auth: MappedDeviceAuth) {
        CoroutineUtils.execute(database, Callable {
            database.openHelper.writableDatabase.execSQL("DELETE FROM ZennonixJwtInfo WHERE mappedDeviceId = ?", arrayOf(auth.mappedDeviceId))
            insertionAdapter.insert(auth)
        })
    }
}
