/*
 * Holds a custom event whose fields are set after construction, and serialises it as a
 * StatsSerializable whose type is 1.
 */
package engagements

import app.engagement.StatsSerializable
import org.json.JSONObject

/** A custom event as it is sent in an engagement payload's "events". */
class EngagementEvent(val name: String, val group: String) : StatsSerializable {
    var properties: JSONObject? = null
    var timestamp = 0L
    var sandbox = false
    var appId = ""
    var sessionId = 0L
    var screenName: String? = null

    /**
     * A new object is built on each call; putOpt leaves out the properties and screenname keys
     * while they are null, and sessionId goes out under "sessionstarttime".
     */
    override fun toJson(): JSONObject = JSONObject()
        .put("event", name)
        .put("group", group)
        .putOpt("properties", properties)
        .put("timestamp", timestamp)
        .put("sessionstarttime", sessionId)
        .putOpt("screenname", screenName)
        .put("sandbox", sandbox)
        .put("appid", appId)

    /**
     * The size is the character length of a freshly serialised toJson().
     */
    override fun size() = toJson().toString().length

    override fun type() = 1
}
