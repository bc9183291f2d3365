/*
 * Supplies the SQL text for a Room shared statement, chosen by variant from thirty fixed deletes
 * and updates over stats, work-scheduling and device-info tables. SharedSQLiteStatement calls
 * createQuery when it compiles the statement. Because variant is final, each instance always
 * yields the same SQL, and callers bind its ? parameters in the order they appear.
 */
package app.pushsync;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class StatsDeleteQuery extends SharedSQLiteStatement {
    /**
     * Values 0 to 28 select a specific statement; 29 and any other value, including negatives,
     * fall to the default retryCount delete.
     */
    public final int variant;

    public StatsDeleteQuery(RoomDatabase database, int variant) {
        super(database);
        this.variant = variant;
    }

    @Override  // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        switch(this.variant) {
            case 0: {
                return "DELETE FROM PNStats WHERE syncFailedCounter >= ?";
            }
            case 1: {
                return "DELETE FROM PNStats WHERE timeStamp < ?";
            }
            case 2: {
                return "DELETE FROM SystemIdInfo where work_spec_id=?";
            }
            case 3: {
                return "DELETE from WorkProgress where work_spec_id=?";
            }
            case 4: {
                return "DELETE FROM WorkProgress";
            }
            case 5: {
                return "DELETE FROM workspec WHERE id=?";
            }
            case 6: {
                // Two parameters here, as in variants 7, 10, 19 and 20: index 1 is the new value
                // and index 2 is the row key.
                return "UPDATE workspec SET output=? WHERE id=?";
            }
            case 7: {
                return "UPDATE workspec SET period_start_time=? WHERE id=?";
            }
            case 8: {
                return "UPDATE workspec SET run_attempt_count=run_attempt_count+1 WHERE id=?";
            }
            case 9: {
                return "UPDATE workspec SET run_attempt_count=0 WHERE id=?";
            }
            case 10: {
                return "UPDATE workspec SET schedule_requested_at=? WHERE id=?";
            }
            case 11: {
                // No parameters; rows in states 2, 3 and 5 keep their schedule_requested_at and
                // every other row gets -1.
                return "UPDATE workspec SET schedule_requested_at=-1 WHERE state NOT IN (2, 3, 5)";
            }
            case 12: {
                // Removes rows in states 2, 3 or 5 only if no dependency row lists them as
                // prerequisite of a workspec outside those states.
                return "DELETE FROM workspec WHERE state IN (2, 3, 5) AND (SELECT COUNT(*)=0 FROM dependency WHERE     prerequisite_id=id AND     work_spec_id NOT IN         (SELECT id FROM workspec WHERE state IN (2, 3, 5)))";
            }
            case 13: {
                // There is no WHERE clause, so every row of the device-info table is reset, and
                // both id strings become empty text.
                return "UPDATE APPTICSDEVICEINFO SET isAnonDirty = 0, isDirty = 0, isValid = 0, deviceTypeId = -1, timeZoneId = -1, modelId = -1, osVersionId = -1, deviceId = \'\', anonymousId = \'\', flagTime = 0";
            }
            case 14: {
                return "UPDATE EngagementStats SET syncFailedCounter = syncFailedCounter + 1 WHERE rowId = ?";
            }
            case 15: {
                return "DELETE FROM EngagementStats WHERE rowId = ?";
            }
            case 16: {
                return "DELETE FROM EngagementStats WHERE syncFailedCounter >= ?";
            }
            case 17: {
                // Rows whose sessionStartTime is 0 are kept whatever cutoff is bound; the same
                // holds for variants 22, 25 and 28.
                return "DELETE FROM EngagementStats WHERE sessionStartTime < ? AND sessionStartTime != 0";
            }
            case 18: {
                // The threshold 5 is fixed in the SQL, as in variants 23, 26 and the default, so
                // nothing is bound.
                return "DELETE FROM EngagementStats WHERE retryCount >= 5";
            }
            case 19: {
                // retryCount drops by one but never below zero: 3 becomes 2, and 0 stays 0.
                return "UPDATE EngagementStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp = ? WHERE rowId = ?";
            }
            case 20: {
                return "UPDATE EngagementStats SET lastAttemptTimestamp = ? WHERE rowId = ?";
            }
            case 21: {
                return "DELETE FROM ANRStats WHERE syncFailedCounter >=?";
            }
            case 22: {
                return "DELETE FROM ANRStats WHERE sessionStartTime < ? AND sessionStartTime != 0";
            }
            case 23: {
                return "DELETE FROM ANRStats WHERE retryCount >= 5";
            }
            case 24: {
                return "DELETE FROM CrashStats WHERE syncFailedCounter >= ?";
            }
            case 25: {
                return "DELETE FROM CrashStats WHERE sessionStartTime < ? AND sessionStartTime != 0";
            }
            case 26: {
                return "DELETE FROM CrashStats WHERE retryCount >= 5";
            }
            case 27: {
                return "DELETE FROM NonFatalStats WHERE syncFailedCounter > ?";
            }
            case 28: {
                return "DELETE FROM NonFatalStats WHERE sessionStartTime < ? AND sessionStartTime != 0";
            }
            default: {
                return "DELETE FROM NonFatalStats WHERE retryCount >= 5";
            }
        }
    }
}
