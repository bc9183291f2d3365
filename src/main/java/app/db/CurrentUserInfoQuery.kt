package app.db

import android.os.CancellationSignal

import androidx.room.q_2
import androidx.room.y_2

import com.zoho.zennonix.core.ZennonixDB

import app.util.CoroutineUtils

internal class CurrentUserInfoQuery {
    suspend operator fun invoke(database: ZennonixDB): BatchRecord? {
        val dao = database.k()
        // At most one row is read, even if several are marked current.
        val query = y_2.m(0, "SELECT * FROM ZennonixUserInfo WHERE isCurrent = 1 LIMIT 1")
        val signal = CancellationSignal()
        return CoroutineUtils.execute(dao.db as q_2, signal, DaoQueryCallable(dao, query, 2))
    }
}
