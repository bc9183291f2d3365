package app.deviceinfo

import com.zoho.zennonix.core.ZennonixDB

/**
 * Returns the newest device-info row from the device DAO, untyped.
 */
suspend fun observeLatestDeviceInfo(database: ZennonixDB): Any? {
    val deviceDao = database.getDeviceDao()
    val result = deviceDao.getLatestDeviceInfo()
    return result
}
