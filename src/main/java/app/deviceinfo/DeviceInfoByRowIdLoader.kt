/*
 * Looks up the device-info row with the given rowId, running the query through the DAO's first
 * slot with a fresh CancellationSignal that this code never cancels.
 */
package app.deviceinfo

import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

suspend fun loadDeviceInfoByRowId(
    database: ZennonixDB,
    rowId: Int
): Any? {
    val dao = database.getDeviceDao()
    val query = RoomSQLiteQuery.acquire("SELECT * FROM ZennonixDeviceInfo WHERE rowId = ?", 1)
    query.bindLong(1, rowId.toLong())
    val signal = CancellationSignal()
    return CoroutineUtils.execute(dao.first as RoomDatabase, signal, DeviceInfoQueryCallable(dao, query, 2))
}
