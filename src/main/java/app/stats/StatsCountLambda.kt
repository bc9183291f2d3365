/*
 * Inserts a crash stat through the crash DAO and returns the Long row id converted to Int.
 */
package app.stats

import app.pushsync.RoomCallable
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

internal suspend fun ZennonixDB.insertCrashStat(entry: CrashStatEntry): Int {
    val crashDao = this.getCrashDao()
    return (CoroutineUtils.execute(crashDao.database, RoomCallable(3, crashDao, entry)) as Long).toInt()
}
