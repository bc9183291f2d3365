package app.analytics

import app.core.AppContextHolder
import engagements.EngagementSender
import java.util.concurrent.ConcurrentHashMap

/** The screens being shown, each keyed by its start time, and the sender their engagements go through. */
object ScreenTimerTracker {
    val sender = lazy { EngagementSender(EngagementSender.Config(AppContextHolder.context.packageName)) }

    val screenEntries = ConcurrentHashMap<Long, ScreenEventStore.ScreenEntry>()

    @Volatile var currentScreen: String? = null

    fun screenTracker() = this

    /** Ends the entry started at [startTime] and sends it; an unknown start time records nothing. */
    fun endScreen(startTime: Long) {
        val entry = screenEntries.remove(startTime) ?: return
        entry.endTime = System.currentTimeMillis()
        if (currentScreen == entry.screenName) currentScreen = null
        sender.value.send(entry)
    }
}
