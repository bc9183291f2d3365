package app.db

import android.os.CancellationSignal

import androidx.room.q_2
import androidx.room.y_2

import com.zoho.zennonix.core.ZennonixDB

import app.util.CoroutineUtils

internal class UserInfoByRowIdQuery(private val rowId: Int) {
    suspend operator fun invoke(database: ZennonixDB): BatchRecord? {
        val dao = database.k()
        // The single ? placeholder is bound at index 1, not 0.
        val query = y_2.m(1, "SELECT * FROM ZennonixUserInfo WHERE rowId = ?")
        // rowId is widened to Long for binding.
        query.w(1, rowId.toLong())
        val signal = CancellationSignal()
        return CoroutineUtils.execute(dao.db as q_2, signal, DaoQueryCallable(dao, query, 1))
    }
}
