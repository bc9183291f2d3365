package engagements

import app.engagement.StatsSerializable
import com.zoho.zennonix.analytics.AnalyticsModuleImpl

/** Hands engagements to the analytics module; config.appId names the app they come from. */
class EngagementSender(@JvmField val config: Config) {
    class Config(@JvmField val appId: String)

    fun send(engagement: StatsSerializable) = AnalyticsModuleImpl.trackEngagement(engagement)
}
