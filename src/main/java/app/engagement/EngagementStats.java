package app.engagement;

import util.Strings;

public final class EngagementStats {

    public long firstSeenTime;

    public String label;

    public long lastSeenTime;

    public int retryCount;

    public int failureCount;

    public final int userRowId;

    public final int deviceRowId;

    public int eventCount;

    public long totalDurationMillis;

    public EngagementStats(int deviceRowId, int userRowId) {
        this.deviceRowId = deviceRowId;
        this.userRowId = userRowId;
        // The label starts empty rather than null.
        this.label = "";
    }

    /**
     * Identity is only the (deviceRowId, userRowId) pair. Counters, timestamps and label affect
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
        // Standard 31-multiplier combination: device 2 and user 3 give 2*31+3 = 65.
        int iHashCode = Integer.hashCode(this.deviceRowId) * 31;
        Integer numValueOf = Integer.valueOf(this.userRowId);
        return iHashCode + numValueOf.hashCode();
    }

    @Override
    public final String toString() {
        return Strings.format("EngagementStats(deviceRowId=", this.deviceRowId, this.userRowId, ", userRowId=", ")");
    }
}
