/*
 * Contract for stats values that render as a JSONObject and report a size and an int type.
 */
package app.engagement;

import org.json.JSONObject;

public interface StatsSerializable {
    JSONObject toJson();

    int size();

    int type();
}
