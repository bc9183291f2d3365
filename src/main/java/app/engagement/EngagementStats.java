/*
 * A mutable record of engagement stats for one device and user pair. It holds first and last
 * attempt timestamps, a session start time, retry and sync-failure counters, a JSON payload and a
 * database rowId. Only the constructor-set deviceRowId and userRowId are final, and equals,
 * hashCode and toString use just those two.
 */
package app.engagement;

public final class EngagementStats {

    public long firstAttemptTimestamp;

    public String statsJson;

    public long lastAttemptTimestamp;

    public int retryCount;

    public int syncFailedCounter;

    public final int userRowId;

    public final int deviceRowId;

    /**
     * The only identifier field that is not final, so it can be assigned after the object is
     * built, unlike the two row ids it is grouped with.
     */
    public int rowId;

    public long sessionStartTime;

    public EngagementStats(int deviceRowId, int userRowId) {
        this.deviceRowId = deviceRowId;
        this.userRowId = userRowId;
        // The JSON starts empty rather than null.
        this.statsJson = "";
    }

    /**
     * Identity is only the (deviceRowId, userRowId) pair. Counters, timestamps and JSON affect
     * neither equality nor hashing.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EngagementStats)) {
            return false;
        }
        EngagementStats other = (EngagementStats) obj;
        return this.deviceRowId == other.deviceRowId && this.userRowId == other.userRowId;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int itself, so deviceRowId 2 and userRowId 5 hash to 2 * 31
        // + 5 = 67.
        return Integer.hashCode(this.deviceRowId) * 31 + Integer.hashCode(this.userRowId);
    }

    @Override
    public final String toString() {
        // Prints only the identity pair, so two objects with different counters or JSON print the
        // same.
        return "EngagementStats(deviceRowId=" + this.deviceRowId + ", userRowId=" + this.userRowId + ")";
    }
}
