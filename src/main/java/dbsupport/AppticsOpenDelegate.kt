/*
 * The schema of ZennonixDB: creates, drops and validates its ten tables. Each table's columns are
 * listed once below, in the order the insert and update adapters bind them (rowId first); a column
 * is NOT NULL unless its type ends in '?'.
 */
package dbsupport

import androidx.room.RoomOpenHelper
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zoho.zennonix.core.ZennonixDB_Impl

/**
 * The five retry and sync columns shared by the four stats tables; they are appended after each
 * table's own columns, so they bind last, and all are NOT NULL INTEGER.
 */
private const val STATS = "syncFailedCounter INTEGER,sessionStartTime INTEGER,retryCount INTEGER,firstAttemptTimestamp INTEGER,lastAttemptTimestamp INTEGER"

/**
 * Each entry becomes a list of name-to-type pairs with rowId prepended; for example "userMail
 * TEXT?" splits at its first space into "userMail" to "TEXT?". The linked map keeps the table
 * order that create, drop and validate all follow.
 */
internal val TABLE_COLUMNS: Map<String, List<Pair<String, String>>> = linkedMapOf(
    "ZennonixDeviceInfo" to "uuid TEXT,model TEXT,deviceType TEXT,appVersionName TEXT,appVersionCode TEXT,serviceProvider TEXT,timeZone TEXT,ram TEXT,rom TEXT,osVersion TEXT,screenWidth TEXT,screenHeight TEXT,zennonixAppVersionId TEXT,zennonixAppReleaseVersionId TEXT,zennonixPlatformId TEXT,zennonixFrameworkId TEXT,zennonixAaid TEXT,zennonixApid TEXT,zennonixMapId TEXT,zennonixRsaKey TEXT,timestamp INTEGER,retryCount INTEGER,deviceTypeId INTEGER,timeZoneId INTEGER,modelId INTEGER,deviceId TEXT,appVersionDeviceId TEXT,osVersionId INTEGER,isValid INTEGER,isSyncPending INTEGER,isActive INTEGER,osType TEXT",
    "ZennonixJwtInfo" to "mappedDeviceId TEXT?,authToken TEXT?,fetchedTimeInMillis INTEGER,isAnonymous INTEGER,anonymousIdTime INTEGER,mappedIdForRefresh TEXT,mappedUserIds TEXT",
    "ZennonixUserInfo" to "userId TEXT,sessionId TEXT,orgId TEXT,isCurrent INTEGER,isValid INTEGER,properties TEXT?",
    "EngagementStats" to "deviceRowId INTEGER,userRowId INTEGER,statsJson TEXT,$STATS",
    "NonFatalStats" to "deviceRowId INTEGER,userRowId INTEGER,sessionId INTEGER,nonFatalJson TEXT,$STATS",
    "CrashStats" to "deviceRowId INTEGER,userRowId INTEGER,crashJson TEXT,$STATS",
    "FeedbackEntity" to "feedInfoJson TEXT,userMail TEXT?,accountName TEXT?,guestMail TEXT?,systemLogs TEXT?,diagnosticLogs TEXT?",
    "AttachmentEntity" to "feedbackRowId INTEGER,fileUri TEXT",
    "ANRStats" to "deviceRowId INTEGER,userRowId INTEGER,timeStamp INTEGER,anrJson TEXT,$STATS",
    "PNStats" to "deviceRowId INTEGER,isAnon INTEGER,status INTEGER,timeStamp INTEGER,notificationId INTEGER,syncFailedCounter INTEGER",
).mapValues { (_, columns) ->
    listOf("rowId" to "INTEGER") + columns.split(",").map { it.substringBefore(" ") to it.substringAfter(" ") }
}

/**
 * The schema comes only from TABLE_COLUMNS, so a column added there changes both the created
 * tables and what validation expects.
 */
internal class AppticsOpenDelegate(private val database: ZennonixDB_Impl) : RoomOpenHelper.Delegate(1) {
    override fun createAllTables(db: SupportSQLiteDatabase) {
        for ((table, columns) in TABLE_COLUMNS) {
            // rowId gets the autoincrement primary key; every other column drops the '?' marker
            // and gets NOT NULL only without it, so "TEXT?" becomes a nullable TEXT column.
            val definitions = columns.joinToString(", ") { (name, type) ->
                if (name == "rowId") "`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                else "`$name` ${type.removeSuffix("?")}" + if (type.endsWith("?")) "" else " NOT NULL"
            }
            // IF NOT EXISTS leaves an existing table as it is, so running this on a file that
            // already has the table does not replace it.
            db.execSQL("CREATE TABLE IF NOT EXISTS `$table` ($definitions)")
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The same hash ZennonixDB_Impl hands to RoomOpenHelper; a file with another hash is refused.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '604ca822edc81379206ca257df7be2f3')")
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        // Only the ten listed tables are dropped; room_master_table stays.
        for (table in TABLE_COLUMNS.keys) db.execSQL("DROP TABLE IF EXISTS `$table`")
    }

    /**
     * Nothing to do after creation; the tables come from createAllTables.
     */
    override fun onCreate(db: SupportSQLiteDatabase) {}

    override fun onOpen(db: SupportSQLiteDatabase) {
        // Hands the opened database to ZennonixDB_Impl.
        database.onDatabaseOpened(db)
    }

    /** Compares every table in the file with the columns above; the first mismatch fails the open. */
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        for ((table, columns) in TABLE_COLUMNS) {
            // The expected table mirrors creation: NOT NULL unless the type ends in '?', rowId at
            // primary-key position 1, every other column at 0, and no foreign keys or indices.
            val expected = TableInfo(table, columns.associate { (name, type) ->
                name to TableInfo.Column(name, type.removeSuffix("?"), !type.endsWith("?"),
                    if (name == "rowId") 1 else 0, null, TableInfo.CREATED_FROM_ENTITY)
            }, emptySet(), emptySet())
            val found = TableInfo.read(db, table)
            // Any difference from the expected table, such as a column missing, added, retyped or
            // changed in nullability, fails the check here.
            if (expected != found) {
                // The message names the table and prints both descriptions side by side.
                return RoomOpenHelper.ValidationResult(false, "$table.\n Expected:\n$expected\n Found:\n$found")
            }
        }
        // Reached only when all ten tables match.
        return RoomOpenHelper.ValidationResult(true, null)
    }
}
