/*
 * Fetches the newest device-info row through the database's device DAO, untyped.
 */
package app.deviceinfo

import com.zoho.zennonix.core.ZennonixDB

suspend fun loadLatestDeviceInfo(database: ZennonixDB): Any? {
    return database.getDeviceDao().getLatestDeviceInfo()
}
