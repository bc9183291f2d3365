/*
 * Room database implementation. It builds the SQLite open helper around a RoomOpenHelper and an
 * AppticsOpenDelegate given this instance. It registers ten tables with the invalidation tracker
 * and hands out one DAO of each type through locked lazy getters. Once the database is open,
 * onDatabaseOpened stores the handle and starts the tracker before any open callbacks run. The
 * table list in createInvalidationTracker and the DELETE list in clearAllTables name the same ten
 * tables and must change together.
 */
package com.zoho.zennonix.core

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import app.stats.StatsDaoHolder as AnrDao

import app.deviceinfo.EncryptedKeyStore as DeviceDao
import daos.FeedbackDao
import app.pushsync.StatsDatabase as PnDao

import dbsupport.AppticsOpenDelegate

import app.engagement.EngagementDao

import app.stats.CrashStatsDao as CrashDao

import java.util.Arrays
import java.util.HashMap
import java.util.HashSet

import auth.MappedDeviceDao as JwtDao

import statsstore.AttachmentDao
import app.stats.ErrorStatsDao as StatsDao

import app.db.DaoHolder as UserDao

internal class ZennonixDB_Impl : ZennonixDB() {
    /**
     * All ten DAO fields are volatile so that an instance assigned inside a getter's synchronized
     * block is seen by the unlocked null check other threads make first.
     */
    @Volatile
    @JvmField
    var userDao: UserDao? = null

    @Volatile
    @JvmField
    var engagementDao: EngagementDao? = null

    @Volatile
    @JvmField
    var feedbackDao: FeedbackDao? = null

    @Volatile
    @JvmField
    var crashDao: CrashDao? = null

    @Volatile
    @JvmField
    var attachmentDao: AttachmentDao? = null

    @Volatile
    @JvmField
    var deviceInfoDao: DeviceDao? = null

    @Volatile
    @JvmField
    var jwtDao: JwtDao? = null

    @Volatile
    @JvmField
    var anrDao: AnrDao? = null

    @Volatile
    @JvmField
    var pnDao: PnDao? = null

    @Volatile
    @JvmField
    var statsDao: StatsDao? = null

    /**
     * AppticsOpenDelegate's onOpen: keeps the opened database and starts the invalidation tracker,
     * both protected in RoomDatabase.
     */
    fun onDatabaseOpened(db: SupportSQLiteDatabase) {
        mDatabase = db
        // The tracker is started before the callbacks, so any table a callback writes to already
        // has its changes tracked.
        internalInitInvalidationTracker(db)
        // When mCallbacks is null, no callback runs.
        mCallbacks?.forEach { it.onOpen(db) }
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // On open, RoomOpenHelper compares the schema identity stored in the database with these
        // two hash values. They must be changed whenever the schema changes, or the open fails.
        val _openCallback =
            RoomOpenHelper(
                config,
                AppticsOpenDelegate(this),
                "604ca822edc81379206ca257df7be2f3",
                "0ff0f9a3d603a0d8627122693ddfebb8"
            )
        // Uses the configured database name. A null name gives an in-memory database.
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build()
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap = HashMap<String, String>(0)
        val _viewTables = HashMap<String, Set<String>>(0)
        // The shadow-table and view maps are empty, so only these ten tables are observed. A table
        // missing here notifies no observers of its changes.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "ZennonixDeviceInfo",
            "ZennonixJwtInfo", "ZennonixUserInfo", "EngagementStats", "NonFatalStats", "CrashStats",
            "FeedbackEntity", "AttachmentEntity", "ANRStats", "PNStats")
    }

    override fun clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries, because the
        // deletes and the vacuum block.
        super.assertNotMainThread()
        val _db = super.openHelper.writableDatabase
        try {
            // All deletes share one transaction. If any DELETE throws, setTransactionSuccessful is
            // skipped and endTransaction rolls every table back.
            super.beginTransaction()
            _db.execSQL("DELETE FROM `ZennonixDeviceInfo`")
            _db.execSQL("DELETE FROM `ZennonixJwtInfo`")
            _db.execSQL("DELETE FROM `ZennonixUserInfo`")
            _db.execSQL("DELETE FROM `EngagementStats`")
            _db.execSQL("DELETE FROM `NonFatalStats`")
            _db.execSQL("DELETE FROM `CrashStats`")
            _db.execSQL("DELETE FROM `FeedbackEntity`")
            _db.execSQL("DELETE FROM `AttachmentEntity`")
            _db.execSQL("DELETE FROM `ANRStats`")
            _db.execSQL("DELETE FROM `PNStats`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // Runs whether or not the deletes committed. A full checkpoint copies the write-ahead
            // log into the main file before the vacuum.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite rejects VACUUM inside a transaction. If clearAllTables was called within an
            // outer transaction, that transaction is still open here and the vacuum is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    override fun getAutoMigrations(
        autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, @JvmSuppressWildcards AutoMigrationSpec>
    ): List<Migration> {
        // No auto-migrations are declared, so none are added beyond those given to the builder.
        return Arrays.asList()
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        // Each of the ten DAO classes is listed with an empty converter list, which tells Room
        // that none of them needs a type converter.
        _typeConvertersMap.put(EngagementDao::class.java, emptyList())
        _typeConvertersMap.put(JwtDao::class.java, emptyList())
        _typeConvertersMap.put(AnrDao::class.java, emptyList())
        _typeConvertersMap.put(CrashDao::class.java, emptyList())
        _typeConvertersMap.put(PnDao::class.java, emptyList())
        _typeConvertersMap.put(FeedbackDao::class.java, emptyList())
        _typeConvertersMap.put(AttachmentDao::class.java, emptyList())
        _typeConvertersMap.put(StatsDao::class.java, emptyList())
        _typeConvertersMap.put(DeviceDao::class.java, emptyList())
        _typeConvertersMap.put(UserDao::class.java, emptyList())
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet()
    }

    /**
     * Double-checked locking: the unlocked read covers the usual case, and the second null check
     * inside synchronized(this) stops two threads that both saw null from building two instances.
     * Example: threads A and B both read null; A enters, creates the DAO and leaves; B enters,
     * finds it set and returns A's instance. The other getters follow the same pattern and share
     * this database's monitor.
     */
    override fun getUserDao(): UserDao {
        if (userDao != null) {
            return userDao!!
        } else {
            synchronized(this) {
                if(userDao == null) {
                    userDao = UserDao(this)
                }
                return userDao!!
            }
        }
    }

    override fun getJwtDao(): JwtDao {
        if (jwtDao != null) {
            return jwtDao!!
        } else {
            synchronized(this) {
                if(jwtDao == null) {
                    jwtDao = JwtDao(this)
                }
                return jwtDao!!
            }
        }
    }

    override fun getEngagementDao(): EngagementDao {
        if (engagementDao != null) {
            return engagementDao!!
        } else {
            synchronized(this) {
                if(engagementDao == null) {
                    engagementDao = EngagementDao(this)
                }
                return engagementDao!!
            }
        }
    }

    override fun getFeedbackDao(): FeedbackDao {
        if (feedbackDao != null) {
            return feedbackDao!!
        } else {
            synchronized(this) {
                if(feedbackDao == null) {
                    feedbackDao = FeedbackDao(this)
                }
                return feedbackDao!!
            }
        }
    }

    override fun getCrashDao(): CrashDao {
        if (crashDao != null) {
            return crashDao!!
        } else {
            synchronized(this) {
                if(crashDao == null) {
                    crashDao = CrashDao(this)
                }
                return crashDao!!
            }
        }
    }

    override fun getPnDao(): PnDao {
        if (pnDao != null) {
            return pnDao!!
        } else {
            synchronized(this) {
                if(pnDao == null) {
                    pnDao = PnDao(this)
                }
                return pnDao!!
            }
        }
    }

    override fun getAnrDao(): AnrDao {
        if (anrDao != null) {
            return anrDao!!
        } else {
            synchronized(this) {
                if(anrDao == null) {
                    anrDao = AnrDao(this)
                }
                return anrDao!!
            }
        }
    }

    override fun getStatsDao(): StatsDao {
        if (statsDao != null) return statsDao!!
        synchronized(this) {
            if (statsDao == null) {
                statsDao = StatsDao(this)
            }
            return statsDao!!
        }
    }

    override fun getAttachmentDao(): AttachmentDao {
        if (attachmentDao != null) {
            return attachmentDao!!
        } else {
            synchronized(this) {
                if(attachmentDao == null) {
                    attachmentDao = AttachmentDao(this)
                }
                return attachmentDao!!
            }
        }
    }

    override fun getDeviceDao(): DeviceDao {
        // The backing field is deviceInfoDao, not a name matching the getter, so rename the two
        // together.
        if (deviceInfoDao != null) return deviceInfoDao!!
        synchronized(this) {
            if (deviceInfoDao == null) {
                deviceInfoDao = DeviceDao(this)
            }
            return deviceInfoDao!!
        }
    }
}
