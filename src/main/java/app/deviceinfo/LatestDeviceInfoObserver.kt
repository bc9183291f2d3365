package app.deviceinfo

import com.zoho.zennonix.core.ZennonixDB

/**
 * Returns the newest device-info row from the device DAO, untyped.
 */
suspend fun observeLatestDeviceInfo(database: ZennonixDB): Any? {
    return database.getDeviceDao().getLatestDeviceInfo()
}
