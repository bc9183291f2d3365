/*
 * Reads pending stats rows by id, bumps their retry bookkeeping and writes them back.
 * fetchPendingStats reads in one transaction, edits the records in memory, then saves them in a
 * second, returning the first record or null. lastTimestamp keeps the first record's last attempt
 * time across calls.
 */
package app.stats

import android.content.Context
import app.auth.AuthProtocol
import app.core.AppDatabase
import app.db.SessionManager
import app.deviceinfo.DeviceManager
import app.deviceinfo.DeviceTrackingState
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject
import repository.CrashDataSource
import java.util.concurrent.atomic.AtomicLong

internal class StatsRepository(
	internal val context: Context,
	internal val database: AppDatabase,
	internal val deviceManager: DeviceManager,
	internal val deviceTrackingState: DeviceTrackingState,
	internal val authProtocol: AuthProtocol,
	internal val userManager: SessionManager
) : CrashDataSource
{
	internal val mutex = Mutex()
	internal val lastTimestamp = AtomicLong(0)

	override suspend fun saveAnrStats(timestamp: Long, json: JSONObject) = SendAnrStatsJob(timestamp, this, json)()

	internal suspend fun fetchPendingStats(rowIds: ArrayList<Int?>): AnrRecord? {
		val records = database.withTransaction {
			getAnrDao().fetchPendingStats(rowIds)
		}

		// Null and empty results both skip the update and end in the null return.
		if (records.isNullOrEmpty()) {
			androidx.lifecycle.f0_2.n()
		} else {
			val currentTimestamp = System.currentTimeMillis()

			lastTimestamp.set(records.first().lastAttemptTimestamp)
			// First retry records its start time; later ones only bump the counter.
			records.forEach {

				val retryCount = it.retryCount
				// For example, a row at 0 becomes 1 and gets the current time as its start, while
				// a row at 2 becomes 3 and keeps its start.
				if (retryCount == 0)
				{
					it.retryCount = 1
					it.firstAttemptTimestamp = currentTimestamp
				} else {
					it.retryCount += 1
				}
			}

			database.withTransaction {
				getAnrDao().updateRetryInfo(records)
			}
			return records.first()
		}
		return null
	}

}
