package com.zoho.accounts.zohoaccounts.database

import E0.b_2

import H0.a_2
import H0.d_2

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper

import java.util.Arrays
import java.util.HashMap
import java.util.HashSet

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on first access and then reused, giving one instance per database object.
   */
  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val _tokenDao: Lazy<TokenDao> = lazy {
    TokenDao_Impl(this)
  }

  private val _micsCacheDao: Lazy<MicsCacheDao> = lazy {
    MicsCacheDao_Impl(this)
  }

  private val _tokenRefreshDao: Lazy<TokenRefreshDao> = lazy {
    TokenRefreshDao_Impl(this)
  }

  public override fun createOpenHelper(config: DatabaseConfiguration): d_2 {
    // Schema version 16. Raising it with no matching migration registered elsewhere leads
    // RoomOpenHelper to the drop-and-recreate path in dropAllTables.
    val _openCallback: RoomOpenHelper = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(16) {
      public override fun createAllTables(db: a_2) {
        db.f("CREATE TABLE IF NOT EXISTS `APPUSER` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `ENHANCED_VERSION` INTEGER NOT NULL, `INFO_UPDATED_TIME` TEXT, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, `SIGNED_IN` INTEGER NOT NULL, `STATUS` INTEGER NOT NULL, `APP_LOCK_STATUS` TEXT, `MFA_WITH_BIOMETRIC_CONFIGURED` INTEGER NOT NULL, `MFA_SETUP_COMPLETED` INTEGER NOT NULL, `LOCALE` TEXT, `GENDER` TEXT, `FIRST_NAME` TEXT, `LAST_NAME` TEXT, `TIME_ZONE` TEXT, `PROFILE_UPDATED_TIME` TEXT, `LOCATION_META` TEXT, PRIMARY KEY(`ZUID`))")
        db.f("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)")
        // The primary key is the token text, not ZUID. ZUID may be null, and a null ZUID is not
        // checked against APPUSER.
        db.f("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT, `apiDomain` TEXT DEFAULT '', `state` TEXT DEFAULT '', PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        // This allows one row per (type, ZUID) pair. SQLite treats NULLs in a unique index as
        // distinct, so rows with a null type or ZUID are not limited by it.
        db.f("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_type_ZUID` ON `IAMOAuthTokens` (`type`, `ZUID`)")
        // ZUID is the primary key, so there is at most one cache row per user, and that user must
        // already exist in APPUSER.
        db.f("CREATE TABLE IF NOT EXISTS `MICSCache` (`ZUID` TEXT NOT NULL, `PAYLOAD_DATA` TEXT NOT NULL, `EXPIRY` INTEGER NOT NULL, PRIMARY KEY(`ZUID`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        // There is no foreign key to APPUSER, so rows here are not tied to an existing user row
        // and are not checked when users are deleted.
        db.f("CREATE TABLE IF NOT EXISTS `TokenRefreshInfo` (`ZUID` TEXT NOT NULL, `tokenRefreshReason` TEXT NOT NULL, `lastTokenRefreshTime` INTEGER NOT NULL, PRIMARY KEY(`ZUID`, `tokenRefreshReason`))")
        db.f("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // This hash must equal the first hash passed to RoomOpenHelper below. Any schema change
        // needs both updated together, along with the version number 16.
        db.f("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f596ed2e9d401a42cf2fd727243ddf24')")
      }

      public override fun dropAllTables(db: a_2) {
        db.f("DROP TABLE IF EXISTS `APPUSER`")
        db.f("DROP TABLE IF EXISTS `IAMOAuthTokens`")
        db.f("DROP TABLE IF EXISTS `MICSCache`")
        db.f("DROP TABLE IF EXISTS `TokenRefreshInfo`")
        // Callbacks are optional, so the list may be null when none were registered.
        if (mCallbacks != null) {
          for (_i in 0 until mCallbacks!!.size) {
            mCallbacks!![_i].onDestructiveMigration(db)
          }
        }
      }

      public override fun onCreate(db: a_2) {
        if (mCallbacks != null) {
          for (_i in 0 until mCallbacks!!.size) {
            mCallbacks!![_i].onCreate(db)
          }
        }
      }

      public override fun onOpen(db: a_2) {
        // The database is stored before registered callbacks run, so their onOpen sees an opened
        // database.
        mDatabase = db
        db.f("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(db)
        if (mCallbacks != null) {
          for (_i in 0 until mCallbacks!!.size) {
            mCallbacks!![_i].onOpen(db)
          }
        }
      }

      public override fun onPreMigrate(db: a_2) {
        a.a_2.o(db)
      }

      public override fun onPostMigrate(db: a_2) {
      }

      public override fun onValidateSchema(db: a_2): RoomOpenHelper.ValidationResult {
        val _columnsAPPUSER: HashMap<String, E0.a_2> = HashMap<String, E0.a_2>(21)
        // Every entry must mirror the APPUSER CREATE TABLE above column for column. Any drift
        // fails this check on every open.
        _columnsAPPUSER.put("ZUID", E0.a_2("ZUID", 1, 1, "TEXT", true, null))
        _columnsAPPUSER.put("EMAIL", E0.a_2("EMAIL", 0, 1, "TEXT", false, null))
        _columnsAPPUSER.put("DISPLAYNAME", E0.a_2("DISPLAYNAME", 0, 1, "TEXT", false, null))
        _columnsAPPUSER.put("ONEAUTHLOGGEDIN", E0.a_2("ONEAUTHLOGGEDIN", 0, 1, "INTEGER", true, null))
        _columnsAPPUSER.put("LOCATION", E0.a_2("LOCATION", 0, 1, "TEXT", false, null))
        _columnsAPPUSER.put("ENHANCED_VERSION", E0.a_2("ENHANCED_VERSION", 0, 1, "INTEGER", true, null))
        _columnsAPPUSER.put("INFO_UPDATED_TIME", E0.a_2("INFO_UPDATED_TIME", 0, 1, "TEXT", false, null))
        _columnsAPPUSER.put("CURR_SCOPES", E0.a_2("CURR_SCOPES", 0, 1, "TEXT", false, null))
        _columnsAPPUSER.put("BASE_URL", E0.a_2("BASE_URL", 0, 1, "TEXT", false, null))
        _columnsAPPUSER.put("SIGNED_IN", E0.a_2("SIGNED_IN", 0, 1, "INTEGER", true, null))
        _columnsAPPUSER.put("STATUS", E0.a_2("STATUS", 0, 1, "INTEGER", true, null))
        _columnsAPPUSER.put("APP_LOCK_STATUS", E0.a_2("APP_LOCK_STATUS", 0, 1, "TEXT", false, null))
        _columnsAPPUSER.put("MFA_WITH_BIOMETRIC_CONFIGURED",
            E0.a_2("MFA_WITH_BIOMETRIC_CONFIGURED", 0, 1, "INTEGER", true, null))
        _columnsAPPUSER.put("MFA_SETUP_COMPLETED", E0.a_2("MFA_SETUP_COMPLETED", 0, 1, "INTEGER", true,
            null))
        _columnsAPPUSER.put("LOCALE", E0.a_2("LOCALE", 0, 1, "TEXT", false, null))
        _columnsAPPUSER.put("GENDER", E0.a_2("GENDER", 0, 1, "TEXT", false, null))
        _columnsAPPUSER.put("FIRST_NAME", E0.a_2("FIRST_NAME", 0, 1, "TEXT", false, null))
        _columnsAPPUSER.put("LAST_NAME", E0.a_2("LAST_NAME", 0, 1, "TEXT", false, null))
        _columnsAPPUSER.put("TIME_ZONE", E0.a_2("TIME_ZONE", 0, 1, "TEXT", false, null))
        _columnsAPPUSER.put("PROFILE_UPDATED_TIME", E0.a_2("PROFILE_UPDATED_TIME", 0, 1, "TEXT", false,
            null))
        _columnsAPPUSER.put("LOCATION_META", E0.a_2("LOCATION_META", 0, 1, "TEXT", false, null))
        val _foreignKeysAPPUSER: HashSet<b_2> = HashSet<b_2>(0)
        val _indicesAPPUSER: HashSet<E0.d_2> = HashSet<E0.d_2>(1)
        _indicesAPPUSER.add(E0.d_2("index_APPUSER_EMAIL_ZUID", true,
            listOf("EMAIL", "ZUID"), listOf("ASC", "ASC")))
        val _infoAPPUSER: E0.e_2 = E0.e_2("APPUSER", _columnsAPPUSER, _foreignKeysAPPUSER,
            _indicesAPPUSER)
        val _existingAPPUSER: E0.e_2 = E0.e_2.a(db, "APPUSER")
        // Validation stops at the first mismatched table. Tables after it are not compared, and
        // the message shows the expected and found descriptions side by side.
        if (!_infoAPPUSER.equals(_existingAPPUSER)) {
          return RoomOpenHelper.ValidationResult("APPUSER(com.zoho.accounts.zohoaccounts.UserTable).\n Expected:\n" +
              _infoAPPUSER + "\n Found:\n" + _existingAPPUSER, false)
        }
        val _columnsIAMOAuthTokens: HashMap<String, E0.a_2> = HashMap<String, E0.a_2>(7)
        _columnsIAMOAuthTokens.put("ZUID", E0.a_2("ZUID", 0, 1, "TEXT", false, null))
        _columnsIAMOAuthTokens.put("token", E0.a_2("token", 1, 1, "TEXT", true, null))
        _columnsIAMOAuthTokens.put("scopes", E0.a_2("scopes", 0, 1, "TEXT", false, null))
        _columnsIAMOAuthTokens.put("expiry", E0.a_2("expiry", 0, 1, "INTEGER", true, null))
        _columnsIAMOAuthTokens.put("type", E0.a_2("type", 0, 1, "TEXT", false, null))
        // The default here is the SQL literal '', written exactly as in DEFAULT '' of the CREATE
        // TABLE. Both must change together.
        _columnsIAMOAuthTokens.put("apiDomain", E0.a_2("apiDomain", 0, 1, "TEXT", false, "''"))
        _columnsIAMOAuthTokens.put("state", E0.a_2("state", 0, 1, "TEXT", false, "''"))
        val _foreignKeysIAMOAuthTokens: HashSet<b_2> = HashSet<b_2>(1)
        _foreignKeysIAMOAuthTokens.add(b_2("APPUSER", "NO ACTION", "NO ACTION",
            listOf("ZUID"), listOf("ZUID")))
        val _indicesIAMOAuthTokens: HashSet<E0.d_2> = HashSet<E0.d_2>(1)
        _indicesIAMOAuthTokens.add(E0.d_2("index_IAMOAuthTokens_type_ZUID", true,
            listOf("type", "ZUID"), listOf("ASC", "ASC")))
        val _infoIAMOAuthTokens: E0.e_2 = E0.e_2("IAMOAuthTokens", _columnsIAMOAuthTokens,
            _foreignKeysIAMOAuthTokens, _indicesIAMOAuthTokens)
        val _existingIAMOAuthTokens: E0.e_2 = E0.e_2.a(db,
            "IAMOAuthTokens")
        if (!_infoIAMOAuthTokens.equals(_existingIAMOAuthTokens)) {
          return RoomOpenHelper.ValidationResult("IAMOAuthTokens(com.zoho.accounts.zohoaccounts.database.TokenTable).\n Expected:\n" +
              _infoIAMOAuthTokens + "\n Found:\n" + _existingIAMOAuthTokens, false)
        }
        val _columnsMICSCache: HashMap<String, E0.a_2> = HashMap<String, E0.a_2>(3)
        _columnsMICSCache.put("ZUID", E0.a_2("ZUID", 1, 1, "TEXT", true, null))
        _columnsMICSCache.put("PAYLOAD_DATA", E0.a_2("PAYLOAD_DATA", 0, 1, "TEXT", true, null))
        _columnsMICSCache.put("EXPIRY", E0.a_2("EXPIRY", 0, 1, "INTEGER", true, null))
        val _foreignKeysMICSCache: HashSet<b_2> = HashSet<b_2>(1)
        _foreignKeysMICSCache.add(b_2("APPUSER", "NO ACTION", "NO ACTION",
            listOf("ZUID"), listOf("ZUID")))
        val _indicesMICSCache: HashSet<E0.d_2> = HashSet<E0.d_2>(0)
        val _infoMICSCache: E0.e_2 = E0.e_2("MICSCache", _columnsMICSCache,
            _foreignKeysMICSCache, _indicesMICSCache)
        val _existingMICSCache: E0.e_2 = E0.e_2.a(db, "MICSCache")
        if (!_infoMICSCache.equals(_existingMICSCache)) {
          return RoomOpenHelper.ValidationResult("MICSCache(com.zoho.accounts.zohoaccounts.database.MicsTable).\n Expected:\n" +
              _infoMICSCache + "\n Found:\n" + _existingMICSCache, false)
        }
        val _columnsTokenRefreshInfo: HashMap<String, E0.a_2> = HashMap<String, E0.a_2>(3)
        _columnsTokenRefreshInfo.put("ZUID", E0.a_2("ZUID", 1, 1, "TEXT", true, null))
        // The 2 here pairs with ZUID's 1, following the column order in PRIMARY KEY(`ZUID`,
        // `tokenRefreshReason`).
        _columnsTokenRefreshInfo.put("tokenRefreshReason", E0.a_2("tokenRefreshReason", 2, 1,
            "TEXT", true, null))
        _columnsTokenRefreshInfo.put("lastTokenRefreshTime", E0.a_2("lastTokenRefreshTime", 0, 1,
            "INTEGER", true, null))
        val _foreignKeysTokenRefreshInfo: HashSet<b_2> = HashSet<b_2>(0)
        val _indicesTokenRefreshInfo: HashSet<E0.d_2> = HashSet<E0.d_2>(0)
        val _infoTokenRefreshInfo: E0.e_2 = E0.e_2("TokenRefreshInfo",
            _columnsTokenRefreshInfo, _foreignKeysTokenRefreshInfo, _indicesTokenRefreshInfo)
        val _existingTokenRefreshInfo: E0.e_2 = E0.e_2.a(db,
            "TokenRefreshInfo")
        if (!_infoTokenRefreshInfo.equals(_existingTokenRefreshInfo)) {
          return RoomOpenHelper.ValidationResult("TokenRefreshInfo(com.zoho.accounts.zohoaccounts.TokenRefreshInfo).\n Expected:\n" +
              _infoTokenRefreshInfo + "\n Found:\n" + _existingTokenRefreshInfo, false)
        }
        return RoomOpenHelper.ValidationResult(null, true)
      }
    }, "f596ed2e9d401a42cf2fd727243ddf24", "db1995a5a64cc2d9875c807f0cbb4fab")
    val _sqliteConfig: H0.b_2 = H0.b_2(config.context, config.name, _openCallback, false)
    val _helper: d_2 = config.sqliteOpenHelperFactory.c(_sqliteConfig)
    return _helper
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // These are the tables whose changes notify observers. A new table left out of this list would
    // never trigger invalidation.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "APPUSER", "IAMOAuthTokens", "MICSCache", "TokenRefreshInfo")
  }

  public override fun clearAllTables() {
    // Room throws if this is called on the main thread, because the deletes and the VACUUM below
    // block.
    super.assertNotMainThread()
    val _db: a_2 = super.openHelper.B()
    try {
      super.beginTransaction()
      // Foreign key checks are held until commit, so the four DELETEs could run in any order
      // inside this transaction. Token and MICSCache rows still go before APPUSER, which their
      // ZUID columns reference.
      _db.f("PRAGMA defer_foreign_keys = TRUE")
      _db.f("DELETE FROM `IAMOAuthTokens`")
      _db.f("DELETE FROM `MICSCache`")
      _db.f("DELETE FROM `APPUSER`")
      _db.f("DELETE FROM `TokenRefreshInfo`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // This cleanup sits in finally after endTransaction because VACUUM cannot run inside an open
      // transaction. It therefore runs whether the deletes committed or rolled back.
      _db.D("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.W()) {
        _db.f("VACUUM")
      }
    }
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<Any>, Any>):
      List<D0.a_2> {
    // No automatic migrations are declared, so schema changes rely on migrations supplied
    // elsewhere or on destructive recreation.
    val _autoMigrations: List<D0.a_2> = Arrays.asList<D0.a_2>()
    return _autoMigrations
  }

  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(UserDao::class.java, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TokenDao::class.java, TokenDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MicsCacheDao::class.java, MicsCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TokenRefreshDao::class.java,
        TokenRefreshDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<Any>> {
    val _requiredAutoMigrationSpecsSet: HashSet<Class<Any>> = HashSet<Class<Any>>()
    return _requiredAutoMigrationSpecsSet
  }

  public override fun userDao(): UserDao = _userDao.value

  public override fun tokenDao(): TokenDao = _tokenDao.value

  public override fun micsCacheDao(): MicsCacheDao = _micsCacheDao.value

  public override fun tokenRefreshDao(): TokenRefreshDao = _tokenRefreshDao.value
}
