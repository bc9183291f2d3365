/*
 * Declares the Room database's DAO getters. The import aliases give each DAO class a short name,
 * so the getter names follow the aliases rather than the imported class names.
 */
package com.zoho.zennonix.core

import androidx.room.RoomDatabase

import app.stats.StatsDaoHolder as AnrDao

import app.deviceinfo.EncryptedKeyStore as DeviceDao
import daos.FeedbackDao
import app.pushsync.StatsDatabase as PnDao

import app.engagement.EngagementDao

import app.stats.CrashStatsDao as CrashDao

import auth.MappedDeviceDao as JwtDao

import statsstore.AttachmentDao
import app.stats.ErrorStatsDao as StatsDao

import app.db.DaoHolder as UserDao

/**
 * Room database exposing one DAO per table group; ZennonixDB_Impl creates each DAO lazily, once per
 * database instance.
 */
abstract class ZennonixDB : RoomDatabase() {
    abstract fun getUserDao(): UserDao
    abstract fun getEngagementDao(): EngagementDao
    abstract fun getFeedbackDao(): FeedbackDao
    abstract fun getCrashDao(): CrashDao
    abstract fun getAttachmentDao(): AttachmentDao
    /**
     * DeviceDao is an alias of EncryptedKeyStore. The implementation stores it in a field named
     * deviceInfoDao.
     */
    abstract fun getDeviceDao(): DeviceDao
    abstract fun getJwtDao(): JwtDao
    abstract fun getAnrDao(): AnrDao
    abstract fun getPnDao(): PnDao
    abstract fun getStatsDao(): StatsDao
}
