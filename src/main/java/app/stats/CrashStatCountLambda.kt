package app.stats

import android.os.CancellationSignal
import androidx.room.y_2
import app.db.RoomQueryRunner
import com.zoho.zennonix.core.ZennonixDB

internal suspend fun ZennonixDB.crashStatCount(): Int {
    val crashDao = this.d()
    // Counts every row in CrashStats, with no filter by device, user or session.
    val sqlQuery = "SELECT COUNT(*) FROM CrashStats"
    val statement = y_2.m(0, sqlQuery)
    val signal = CancellationSignal()
    return RoomQueryRunner.executeQuery(crashDao.database, signal, QueryCallable(crashDao, statement, 3))
}
