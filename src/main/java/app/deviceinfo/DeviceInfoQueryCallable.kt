/*
 * Reads the first ZennonixDeviceInfo row of a device-DAO query, or null; kind names the query it
 * serves (1 the latest row, 2 by rowId, 3 the latest for a deviceId). The query is released after
 * the read.
 */
package app.deviceinfo

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.util.CoroutineUtils
import java.util.concurrent.Callable

class DeviceInfoQueryCallable(
    @JvmField val dao: EncryptedKeyStore,
    @JvmField val query: RoomSQLiteQuery,
    @JvmField val kind: Int
) : Callable<ZennonixDeviceInfo?> {
    override fun call(): ZennonixDeviceInfo? {
        // dao.first is cast to RoomDatabase to run the query; any other type there throws
        // ClassCastException.
        val cursor = CoroutineUtils.query(dao.first as RoomDatabase, query, false)
        try {
            // An empty result gives null, and the finally block still closes the cursor and
            // releases the query.
            if (!cursor.moveToFirst()) return null
            // Columns are looked up by name, so the query must return every column named here.
            val text = { name: String -> cursor.getString(CoroutineUtils.getColumnIndexOrThrow(cursor, name)) }
            val number = { name: String -> cursor.getLong(CoroutineUtils.getColumnIndexOrThrow(cursor, name)) }
            // The twenty text columns go in constructor order; swapping two names would put a
            // value in the wrong field with no error.
            return ZennonixDeviceInfo(
                text("uuid"), text("model"), text("deviceType"), text("appVersionName"), text("appVersionCode"),
                text("serviceProvider"), text("timeZone"), text("ram"), text("rom"), text("osVersion"),
                text("screenWidth"), text("screenHeight"), text("zennonixAppVersionId"),
                text("zennonixAppReleaseVersionId"), text("zennonixPlatformId"), text("zennonixFrameworkId"),
                text("zennonixAaid"), text("zennonixApid"), text("zennonixMapId"), text("zennonixRsaKey")
            ).apply {
                // Numbers are read as Long and narrowed where the field is Int; the flags are
                // stored as integers, so isActive 1 gives true and 0 gives false.
                rowId = number("rowId").toInt()
                timestamp = number("timestamp")
                retryCount = number("retryCount").toInt()
                deviceTypeId = number("deviceTypeId")
                timeZoneId = number("timeZoneId")
                modelId = number("modelId")
                deviceId = text("deviceId")
                appVersionDeviceId = text("appVersionDeviceId")
                osVersionId = number("osVersionId")
                isValid = number("isValid") != 0L
                isSyncPending = number("isSyncPending") != 0L
                isActive = number("isActive") != 0L
                osType = text("osType")
            }
        } finally {
            // Both steps run on every path, including the early null return, so each call uses up
            // its query and it cannot be run twice.
            cursor.close()
            query.release()
        }
    }
}
