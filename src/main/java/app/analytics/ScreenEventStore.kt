package app.analytics

import app.engagement.StatsSerializable
import core.ModuleBase
import org.json.JSONObject

/** Screen entries: a screen shown from its start time; ended, it is sent as a screen engagement with its duration. */
object ScreenEventStore {
    fun createEntry(name: String, startTime: Long) = ScreenEntry(name, startTime, ModuleBase.sessionStartTime)

    class ScreenEntry(val screenName: String, val startTime: Long, val sessionStartTime: Long) : StatsSerializable {
        var endTime = 0L

        override fun toJson(): JSONObject = JSONObject()
            .put("screenname", screenName)
            .put("starttime", startTime)
            .put("endtime", endTime)
            .put("duration", endTime - startTime)
            .put("sessionstarttime", sessionStartTime)

        override fun size() = toJson().toString().length

        override fun type() = 2
    }
}
