package analyticsapi

import app.engagement.EngagementRepository
import app.engagement.StatsSerializable

/** The analytics module's own calls: its engagement manager, and tracking one engagement. */
interface AnalyticsModule {
    fun getEngagementManager(): EngagementRepository?

    fun trackEngagement(engagement: StatsSerializable)
}

/** Whether activities and fragments are tracked as screens automatically; both off until set. */
object AnalyticsSettings {
    @JvmField var trackActivities = false
    @JvmField var trackFragments = false
}
