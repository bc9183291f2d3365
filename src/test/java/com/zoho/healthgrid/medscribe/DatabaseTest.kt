/*
 * Writes a user, a device and an ANR row through the SDK's DAOs and reads each one back. It then
 * closes the database and opens a new AppDatabase on it to show that the rows persist and the
 * schema validates.
 */
package com.zoho.healthgrid.medscribe

import app.core.AppContextHolder
import app.core.AppDatabase
import app.core.withDatabase
import app.db.BatchRecord
import app.db.CurrentUserInfoQuery
import app.db.TransactionCallable
import app.deviceinfo.ZennonixDeviceInfo
import app.deviceinfo.loadLatestDeviceInfo
import app.pushsync.RoomCallable
import app.stats.AnrRecord
import app.util.CoroutineUtils
import com.zoho.zennonix.core.ZennonixDB_Impl
import dbsupport.AppticsOpenDelegate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    @Test
    fun storesUserDeviceAndStatsRowsAndReopens() = runBlocking {
        val holder = AppContextHolder.appDatabase
        // withDatabase hands the block the database and returns the block's result as nullable,
        // hence the !! after each block.
        val user = withDatabase(holder) { db ->
            val dao = db.getUserDao()
            val record = BatchRecord("user-1", "session-1", true).apply { orgId = "org-1"; properties = "{}" }
            // The user row goes in through TransactionCallable with org-1; updateValue then gives
            // a record with org-2, so the current user reads back as user-1 org-2 {}.
            CoroutineUtils.execute(dao.database, TransactionCallable(dao, record, 0))
            dao.updateUserInfo(dao.updateValue("user-1", "org-2")!!)
            CurrentUserInfoQuery()(db)
        }!!
        assertEquals("user-1 org-2 {}", "${user.userId} ${user.orgId} ${user.properties}")

        // deviceId is set after construction, and the latest device must read back with both its
        // uuid and its deviceId.
        val device = withDatabase(holder) { db ->
            db.getDeviceDao().insertDeviceInfo(ZennonixDeviceInfo("uuid-1", "Pixel", "phone", "1.0", "1", "", "UTC",
                "4", "64", "15", "1080", "2400", "", "", "", "", "", "", "", "").apply { deviceId = "device-1" })
            loadLatestDeviceInfo(db) as ZennonixDeviceInfo?
        }!!
        assertEquals("uuid-1 device-1", "${device.uuid} ${device.deviceId}")

        val anr = withDatabase(holder) { db ->
            val dao = db.getAnrDao()
            // The ANR row refers to the device and user rows by their row ids, which
            // fetchPendingStats returns unchanged along with the JSON.
            val record = AnrRecord(5L, device.rowId, user.rowId).apply { anrJson = "{\"issuename\":\"anr\"}" }
            val rowId = CoroutineUtils.execute(dao.database, RoomCallable(2, dao, record)) as Long
            dao.fetchPendingStats(arrayListOf(rowId.toInt())).single()
        }!!
        assertEquals("${device.rowId} ${user.rowId} {\"issuename\":\"anr\"}", "${anr.deviceRowId} ${anr.userRowId} ${anr.anrJson}")

        holder.zennonixDB.close()
        val reopened = AppDatabase()
        // The reopened database finds user-1 under its earlier row id.
        assertEquals(user.rowId, withDatabase(reopened) { it.getUserDao().getByKey("user-1") }?.rowId)
        val db = reopened.zennonixDB
        // The open delegate's validation runs against the tables of the reopened database.
        assertTrue(AppticsOpenDelegate(db as ZennonixDB_Impl).onValidateSchema(db.openHelper.writableDatabase).isValid)
        db.close()
    }
}
