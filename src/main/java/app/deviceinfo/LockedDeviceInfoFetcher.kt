/*
 * Reads the newest device-info row while holding the parent's mutex, so it never overlaps other
 * holders of that lock; the finally block releases the lock even when the read fails.
 */
package app.deviceinfo

import app.core.withDatabase

class LockedDeviceInfoFetcher(private val parent: DeviceManager) {

    suspend fun fetch(): ZennonixDeviceInfo? {
        val mutex = parent.mutex
        mutex.lock()
        return try {
            withDatabase(parent.databaseHolder) {
                loadLatestDeviceInfo(it)
            } as ZennonixDeviceInfo?
        } finally {
            mutex.unlock()
        }
    }
}
