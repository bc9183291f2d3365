/*
 * Stand-in (README: Stand-ins) for the sign-in SDK's Room database and its DAOs, which only the
 * SDK's AppDatabase_Impl names (the account store keeps its users elsewhere). No @Database, so
 * Room's processor would not write a second AppDatabase_Impl.
 */
package com.zoho.accounts.zohoaccounts.database

import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun tokenDao(): TokenDao
    abstract fun micsCacheDao(): MicsCacheDao
    abstract fun tokenRefreshDao(): TokenRefreshDao
}

interface UserDao
interface TokenDao
interface MicsCacheDao
interface TokenRefreshDao

class UserDao_Impl(db: AppDatabase) : UserDao {
    companion object { @JvmStatic fun getRequiredConverters(): List<Class<*>> = emptyList() }
}

class TokenDao_Impl(db: AppDatabase) : TokenDao {
    companion object { @JvmStatic fun getRequiredConverters(): List<Class<*>> = emptyList() }
}

class MicsCacheDao_Impl(db: AppDatabase) : MicsCacheDao {
    companion object { @JvmStatic fun getRequiredConverters(): List<Class<*>> = emptyList() }
}

class TokenRefreshDao_Impl(db: AppDatabase) : TokenRefreshDao {
    companion object { @JvmStatic fun getRequiredConverters(): List<Class<*>> = emptyList() }
}
