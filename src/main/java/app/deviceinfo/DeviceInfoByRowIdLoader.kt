/*
 * Looks up the device-info row with the given rowId, running the query through the DAO's first
 * slot with a fresh CancellationSignal that this code never cancels.
 */
package app.deviceinfo

import android.os.CancellationSignal
import androidx.room.q_2
import androidx.room.y_2
import com.zoho.zennonix.core.ZennonixDB
import roomsupport.QueryExecutor

suspend fun loadDeviceInfoByRowId(
    database: ZennonixDB,
    rowId: Int
): Any? {
    val dao = database.getDeviceDao()
    val query = y_2.m(1, "SELECT * FROM ZennonixDeviceInfo WHERE rowId = ?")
    query.w(1, rowId.toLong())
    val signal = CancellationSignal()
    return QueryExecutor.execute(dao.first as q_2, signal, DeviceInfoQueryCallable(dao, query, 2))
}
