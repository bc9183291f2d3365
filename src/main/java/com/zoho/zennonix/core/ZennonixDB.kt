package com.zoho.zennonix.core

import androidx.room.RoomDatabase

import anrstore.AnrDao

import daos.DeviceDao
import daos.FeedbackDao
import daos.PnDao

import app.engagement.EngagementDao

import events.CrashDao

import jwtstore.JwtDao

import statsstore.AttachmentDao
import statsstore.StatsDao

import userstore.UserDao

/**
 * Room database exposing one DAO per table group; ZennonixDB_Impl creates each DAO lazily, once per
 * database instance.
 */
internal abstract class ZennonixDB : RoomDatabase() {
    abstract fun getUserDao(): UserDao
    abstract fun getEngagementDao(): EngagementDao
    abstract fun getFeedbackDao(): FeedbackDao
    abstract fun getCrashDao(): CrashDao
    abstract fun getAttachmentDao(): AttachmentDao
    abstract fun getDeviceDao(): DeviceDao
    abstract fun getJwtDao(): JwtDao
    abstract fun getAnrDao(): AnrDao
    abstract fun getPnDao(): PnDao
    abstract fun getStatsDao(): StatsDao
}
