/*
 * Implements the abstract AppDatabase on top of Room by building the SQLite open helper that
 * creates, validates and opens a four-table schema: APPUSER, IAMOAuthTokens, MICSCache and
 * TokenRefreshInfo. RoomOpenHelper drives the delegate. It calls createAllTables on a fresh file,
 * onValidateSchema to check an existing file's schema, and onOpen on every open. onOpen stores the
 * connection and turns on foreign keys. Each DAO receives this database object and is built only
 * on first request. clearAllTables empties every table in one transaction, and the invalidation
 * tracker watches the same four tables so observers learn of writes.
 */
package com.zoho.accounts.zohoaccounts.database


import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo

import java.util.Arrays
import java.util.HashMap
import java.util.HashSet

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on first access through Kotlin's lazy, whose default mode is synchronized,
   * so concurrent callers share one instance bound to this database; the other three fields follow
   * the same pattern.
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

  /**
   * Wraps the schema delegate in a RoomOpenHelper and asks the configured factory for the real
   * helper; the delegate's version 16 and the two hashes let RoomOpenHelper decide whether to
   * create, migrate or validate the file.
   */
  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    val _openCallback: RoomOpenHelper = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(16) {
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // APPUSER is the parent table: IAMOAuthTokens and MICSCache reference its ZUID, and
        // flag-like fields are stored as INTEGER NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER` (`ZUID` TEXT NOT NULL, `EMAIL` TEXT, `DISPLAYNAME` TEXT, `ONEAUTHLOGGEDIN` INTEGER NOT NULL, `LOCATION` TEXT, `ENHANCED_VERSION` INTEGER NOT NULL, `INFO_UPDATED_TIME` TEXT, `CURR_SCOPES` TEXT, `BASE_URL` TEXT, `SIGNED_IN` INTEGER NOT NULL, `STATUS` INTEGER NOT NULL, `APP_LOCK_STATUS` TEXT, `MFA_WITH_BIOMETRIC_CONFIGURED` INTEGER NOT NULL, `MFA_SETUP_COMPLETED` INTEGER NOT NULL, `LOCALE` TEXT, `GENDER` TEXT, `FIRST_NAME` TEXT, `LAST_NAME` TEXT, `TIME_ZONE` TEXT, `PROFILE_UPDATED_TIME` TEXT, `LOCATION_META` TEXT, PRIMARY KEY(`ZUID`))")
        // Unique over the pair (EMAIL, ZUID), so the same EMAIL may still appear under different
        // ZUIDs.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_APPUSER_EMAIL_ZUID` ON `APPUSER` (`EMAIL`, `ZUID`)")
        // Tokens are keyed by the token string itself; ZUID may be NULL, and apiDomain and state
        // take the DEFAULT '' when an insert leaves them out.
        db.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens` (`ZUID` TEXT, `token` TEXT NOT NULL, `scopes` TEXT, `expiry` INTEGER NOT NULL, `type` TEXT, `apiDomain` TEXT DEFAULT '', `state` TEXT DEFAULT '', PRIMARY KEY(`token`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        // At most one row per (type, ZUID); for example, a second token with the same type for
        // ZUID "u1" violates the index, while rows with a NULL type or ZUID are not constrained
        // because SQLite treats NULLs as distinct.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_IAMOAuthTokens_type_ZUID` ON `IAMOAuthTokens` (`type`, `ZUID`)")
        // One cache row per ZUID, and that ZUID must exist in APPUSER once foreign keys are on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MICSCache` (`ZUID` TEXT NOT NULL, `PAYLOAD_DATA` TEXT NOT NULL, `EXPIRY` INTEGER NOT NULL, PRIMARY KEY(`ZUID`), FOREIGN KEY(`ZUID`) REFERENCES `APPUSER`(`ZUID`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        // Composite key: one refresh time per ZUID and reason; this table declares no foreign key,
        // so its rows are not tied to APPUSER rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TokenRefreshInfo` (`ZUID` TEXT NOT NULL, `tokenRefreshReason` TEXT NOT NULL, `lastTokenRefreshTime` INTEGER NOT NULL, PRIMARY KEY(`ZUID`, `tokenRefreshReason`))")
        // RoomOpenHelper reads the hash stored here on later opens and compares it with the first
        // hash passed to its constructor, so the two strings must stay identical.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f596ed2e9d401a42cf2fd727243ddf24')")
      }

      // Used for destructive recreation: the four tables are dropped, and each registered callback
      // is then told through onDestructiveMigration.
      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `APPUSER`")
        db.execSQL("DROP TABLE IF EXISTS `IAMOAuthTokens`")
        db.execSQL("DROP TABLE IF EXISTS `MICSCache`")
        db.execSQL("DROP TABLE IF EXISTS `TokenRefreshInfo`")
        if (mCallbacks != null) {
          for (_i in 0 until mCallbacks!!.size) {
            mCallbacks!![_i].onDestructiveMigration(db)
          }
        }
      }

      // Runs after createAllTables on a brand-new file and only forwards to the registered
      // callbacks.
      public override fun onCreate(db: SupportSQLiteDatabase) {
        if (mCallbacks != null) {
          for (_i in 0 until mCallbacks!!.size) {
            mCallbacks!![_i].onCreate(db)
          }
        }
      }

      public override fun onOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        // SQLite enforces foreign keys per connection and leaves them off by default, so this must
        // run on every open; without it, token and MICSCache rows could reference missing users.
        db.execSQL("PRAGMA foreign_keys = ON")
        // Hands the connection to the invalidation tracker so writes to the four tracked tables
        // can be detected before callbacks see the database.
        internalInitInvalidationTracker(db)
        if (mCallbacks != null) {
          for (_i in 0 until mCallbacks!!.size) {
            mCallbacks!![_i].onOpen(db)
          }
        }
      }

      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Builds the expected TableInfo for each table and compares it with what SQLite reports
      // through TableInfo.read; the first mismatch stops the check and returns a message with both
      // versions, so Room refuses a file whose schema differs from these definitions.
      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val _columnsAPPUSER: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(21)
        // Column arguments begin with name, SQL type, NOT NULL flag, position in the primary key
        // (0 when not part of it) and default value; ZUID is the sole key column, so its position
        // is 1.
        _columnsAPPUSER.put("ZUID", TableInfo.Column("ZUID", "TEXT", true, 1, null, 1))
        _columnsAPPUSER.put("EMAIL", TableInfo.Column("EMAIL", "TEXT", false, 0, null, 1))
        _columnsAPPUSER.put("DISPLAYNAME", TableInfo.Column("DISPLAYNAME", "TEXT", false, 0, null, 1))
        _columnsAPPUSER.put("ONEAUTHLOGGEDIN", TableInfo.Column("ONEAUTHLOGGEDIN", "INTEGER", true, 0, null, 1))
        _columnsAPPUSER.put("LOCATION", TableInfo.Column("LOCATION", "TEXT", false, 0, null, 1))
        _columnsAPPUSER.put("ENHANCED_VERSION", TableInfo.Column("ENHANCED_VERSION", "INTEGER", true, 0, null, 1))
        _columnsAPPUSER.put("INFO_UPDATED_TIME", TableInfo.Column("INFO_UPDATED_TIME", "TEXT", false, 0, null, 1))
        _columnsAPPUSER.put("CURR_SCOPES", TableInfo.Column("CURR_SCOPES", "TEXT", false, 0, null, 1))
        _columnsAPPUSER.put("BASE_URL", TableInfo.Column("BASE_URL", "TEXT", false, 0, null, 1))
        _columnsAPPUSER.put("SIGNED_IN", TableInfo.Column("SIGNED_IN", "INTEGER", true, 0, null, 1))
        _columnsAPPUSER.put("STATUS", TableInfo.Column("STATUS", "INTEGER", true, 0, null, 1))
        _columnsAPPUSER.put("APP_LOCK_STATUS", TableInfo.Column("APP_LOCK_STATUS", "TEXT", false, 0, null, 1))
        _columnsAPPUSER.put("MFA_WITH_BIOMETRIC_CONFIGURED",
            TableInfo.Column("MFA_WITH_BIOMETRIC_CONFIGURED", "INTEGER", true, 0, null, 1))
        _columnsAPPUSER.put("MFA_SETUP_COMPLETED", TableInfo.Column("MFA_SETUP_COMPLETED", "INTEGER", true, 0, null,
            1))
        _columnsAPPUSER.put("LOCALE", TableInfo.Column("LOCALE", "TEXT", false, 0, null, 1))
        _columnsAPPUSER.put("GENDER", TableInfo.Column("GENDER", "TEXT", false, 0, null, 1))
        _columnsAPPUSER.put("FIRST_NAME", TableInfo.Column("FIRST_NAME", "TEXT", false, 0, null, 1))
        _columnsAPPUSER.put("LAST_NAME", TableInfo.Column("LAST_NAME", "TEXT", false, 0, null, 1))
        _columnsAPPUSER.put("TIME_ZONE", TableInfo.Column("TIME_ZONE", "TEXT", false, 0, null, 1))
        _columnsAPPUSER.put("PROFILE_UPDATED_TIME", TableInfo.Column("PROFILE_UPDATED_TIME", "TEXT", false, 0, null,
            1))
        _columnsAPPUSER.put("LOCATION_META", TableInfo.Column("LOCATION_META", "TEXT", false, 0, null, 1))
        // APPUSER declares no foreign keys, and the expectation must list exactly the index
        // created above, including its name, uniqueness, columns and ASC order.
        val _foreignKeysAPPUSER: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesAPPUSER: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        _indicesAPPUSER.add(TableInfo.Index("index_APPUSER_EMAIL_ZUID", true,
            listOf("EMAIL", "ZUID"), listOf("ASC", "ASC")))
        val _infoAPPUSER: TableInfo = TableInfo("APPUSER", _columnsAPPUSER, _foreignKeysAPPUSER,
            _indicesAPPUSER)
        val _existingAPPUSER: TableInfo = TableInfo.read(db, "APPUSER")
        if (!_infoAPPUSER.equals(_existingAPPUSER)) {
          return RoomOpenHelper.ValidationResult(false, "APPUSER(com.zoho.accounts.zohoaccounts.UserTable).\n Expected:\n" +
              _infoAPPUSER + "\n Found:\n" + _existingAPPUSER)
        }
        val _columnsIAMOAuthTokens: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
        _columnsIAMOAuthTokens.put("ZUID", TableInfo.Column("ZUID", "TEXT", false, 0, null, 1))
        _columnsIAMOAuthTokens.put("token", TableInfo.Column("token", "TEXT", true, 1, null, 1))
        _columnsIAMOAuthTokens.put("scopes", TableInfo.Column("scopes", "TEXT", false, 0, null, 1))
        _columnsIAMOAuthTokens.put("expiry", TableInfo.Column("expiry", "INTEGER", true, 0, null, 1))
        _columnsIAMOAuthTokens.put("type", TableInfo.Column("type", "TEXT", false, 0, null, 1))
        // The default is kept as the SQL text '' with its quotes, matching how SQLite reports the
        // DEFAULT clause; changing it here or in the CREATE statement alone fails validation.
        _columnsIAMOAuthTokens.put("apiDomain", TableInfo.Column("apiDomain", "TEXT", false, 0, "''", 1))
        _columnsIAMOAuthTokens.put("state", TableInfo.Column("state", "TEXT", false, 0, "''", 1))
        val _foreignKeysIAMOAuthTokens: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        // Expected link from ZUID to APPUSER.ZUID with NO ACTION on update and delete, matching
        // the CREATE statement exactly.
        _foreignKeysIAMOAuthTokens.add(TableInfo.ForeignKey("APPUSER", "NO ACTION", "NO ACTION",
            listOf("ZUID"), listOf("ZUID")))
        val _indicesIAMOAuthTokens: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        _indicesIAMOAuthTokens.add(TableInfo.Index("index_IAMOAuthTokens_type_ZUID", true,
            listOf("type", "ZUID"), listOf("ASC", "ASC")))
        val _infoIAMOAuthTokens: TableInfo = TableInfo("IAMOAuthTokens", _columnsIAMOAuthTokens,
            _foreignKeysIAMOAuthTokens, _indicesIAMOAuthTokens)
        val _existingIAMOAuthTokens: TableInfo = TableInfo.read(db,
            "IAMOAuthTokens")
        if (!_infoIAMOAuthTokens.equals(_existingIAMOAuthTokens)) {
          return RoomOpenHelper.ValidationResult(false, "IAMOAuthTokens(com.zoho.accounts.zohoaccounts.database.TokenTable).\n Expected:\n" +
              _infoIAMOAuthTokens + "\n Found:\n" + _existingIAMOAuthTokens)
        }
        val _columnsMICSCache: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(3)
        _columnsMICSCache.put("ZUID", TableInfo.Column("ZUID", "TEXT", true, 1, null, 1))
        _columnsMICSCache.put("PAYLOAD_DATA", TableInfo.Column("PAYLOAD_DATA", "TEXT", true, 0, null, 1))
        _columnsMICSCache.put("EXPIRY", TableInfo.Column("EXPIRY", "INTEGER", true, 0, null, 1))
        val _foreignKeysMICSCache: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        _foreignKeysMICSCache.add(TableInfo.ForeignKey("APPUSER", "NO ACTION", "NO ACTION",
            listOf("ZUID"), listOf("ZUID")))
        val _indicesMICSCache: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoMICSCache: TableInfo = TableInfo("MICSCache", _columnsMICSCache,
            _foreignKeysMICSCache, _indicesMICSCache)
        val _existingMICSCache: TableInfo = TableInfo.read(db, "MICSCache")
        if (!_infoMICSCache.equals(_existingMICSCache)) {
          return RoomOpenHelper.ValidationResult(false, "MICSCache(com.zoho.accounts.zohoaccounts.database.MicsTable).\n Expected:\n" +
              _infoMICSCache + "\n Found:\n" + _existingMICSCache)
        }
        val _columnsTokenRefreshInfo: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(3)
        _columnsTokenRefreshInfo.put("ZUID", TableInfo.Column("ZUID", "TEXT", true, 1, null, 1))
        // Position 2 makes tokenRefreshReason the second key column after ZUID at 1, so the
        // expected key is (ZUID, tokenRefreshReason) in that order.
        _columnsTokenRefreshInfo.put("tokenRefreshReason", TableInfo.Column("tokenRefreshReason", "TEXT", true,
            2, null, 1))
        _columnsTokenRefreshInfo.put("lastTokenRefreshTime", TableInfo.Column("lastTokenRefreshTime", "INTEGER", true,
            0, null, 1))
        val _foreignKeysTokenRefreshInfo: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesTokenRefreshInfo: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoTokenRefreshInfo: TableInfo = TableInfo("TokenRefreshInfo",
            _columnsTokenRefreshInfo, _foreignKeysTokenRefreshInfo, _indicesTokenRefreshInfo)
        val _existingTokenRefreshInfo: TableInfo = TableInfo.read(db,
            "TokenRefreshInfo")
        if (!_infoTokenRefreshInfo.equals(_existingTokenRefreshInfo)) {
          return RoomOpenHelper.ValidationResult(false, "TokenRefreshInfo(com.zoho.accounts.zohoaccounts.TokenRefreshInfo).\n Expected:\n" +
              _infoTokenRefreshInfo + "\n Found:\n" + _existingTokenRefreshInfo)
        }
        // Reached only when all four tables match their expectations.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "f596ed2e9d401a42cf2fd727243ddf24", "db1995a5a64cc2d9875c807f0cbb4fab")
    // The false argument means the file is not placed in the no-backup directory.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false)
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    // There are no FTS shadow tables and no views, so both maps are empty and only the four base
    // tables are watched.
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "APPUSER", "IAMOAuthTokens", "MICSCache", "TokenRefreshInfo")
  }

  public override fun clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM block on
    // disk work.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      // Deferring foreign-key checks to commit lets the tables be emptied without tripping the
      // references to APPUSER mid-transaction; the child tables are still deleted before APPUSER.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      _db.execSQL("DELETE FROM `IAMOAuthTokens`")
      _db.execSQL("DELETE FROM `MICSCache`")
      _db.execSQL("DELETE FROM `APPUSER`")
      _db.execSQL("DELETE FROM `TokenRefreshInfo`")
      super.setTransactionSuccessful()
    } finally {
      // Ending the transaction commits it, or rolls it back if a delete threw; the checkpoint then
      // copies the WAL into the main file, and its cursor is closed at once.
      super.endTransaction()
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // VACUUM cannot run inside a transaction, so it is skipped when the caller already holds an
      // outer transaction around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // No automatic migrations are declared, so Room adds none for any version step.
    val _autoMigrations: List<Migration> = Arrays.asList<Migration>()
    return _autoMigrations
  }

  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    // Maps each DAO interface to the converter classes its implementation reports, so Room can
    // check that they were supplied when the database was built.
    _typeConvertersMap.put(UserDao::class.java, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TokenDao::class.java, TokenDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MicsCacheDao::class.java, MicsCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TokenRefreshDao::class.java,
        TokenRefreshDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    // Empty because no automatic migration needs a spec.
    val _requiredAutoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _requiredAutoMigrationSpecsSet
  }

  /**
   * Each accessor returns the shared, lazily built DAO, and the first call constructs it.
   */
  public override fun userDao(): UserDao = _userDao.value

  public override fun tokenDao(): TokenDao = _tokenDao.value

  public override fun micsCacheDao(): MicsCacheDao = _micsCacheDao.value

  public override fun tokenRefreshDao(): TokenRefreshDao = _tokenRefreshDao.value
}
