/*
 * Counts the rows in CrashStats through the crash DAO. It runs a zero-argument Room query with a
 * fresh cancellation signal and casts the result to Int.
 */
package app.stats

import android.os.CancellationSignal
import androidx.room.RoomSQLiteQuery
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB

internal suspend fun ZennonixDB.crashStatCount(): Int {
    val crashDao = this.getCrashDao()
    val sqlQuery = "SELECT COUNT(*) FROM CrashStats"
    val statement = RoomSQLiteQuery.acquire(sqlQuery, 0)
    val signal = CancellationSignal()
    return CoroutineUtils.execute(crashDao.database, signal, StatsQueryCallable(crashDao, statement, 3)) as Int
}
