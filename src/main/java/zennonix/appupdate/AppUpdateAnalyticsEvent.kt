/*
 * Serializes an app-update analytics event to JSON under type code 5. edge and networkStatus are
 * mutable and keep their defaults unless they are set before serialization.
 */
package zennonix.appupdate

import app.engagement.StatsSerializable
import org.json.JSONObject

class AppUpdateAnalyticsEvent(
    private val action: String,
    private val updateId: String,
    private val sessionStartTime: Long,
    private val triggeredTime: Long
) : StatsSerializable {

    var edge: String = ""
    var networkStatus: Int = -1

    override fun type(): Int = 5

    /**
     * Measures the length of the JSON text, so a blank action gives 0.
     */
    override fun size(): Int = toJson()?.toString()?.length ?: 0

    override fun toJson(): JSONObject? {
        if (action.isBlank()) return null
        return JSONObject().apply {
            put("action", action)
            put("sessionstarttime", sessionStartTime)
            put("triggeredtime", triggeredTime)
            put("updateid", updateId)
            put("edge", edge)
            put("networkstatus", networkStatus)
            // Bandwidth is always written as 0.
            put("networkbandwidth", 0)
        }
    }
}
