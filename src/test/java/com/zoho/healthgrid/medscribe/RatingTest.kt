package com.zoho.healthgrid.medscribe

import com.zoho.zennonix.appupdates.AppUpdateModuleImpl
import com.zoho.zennonix.crosspromotion.ZennonixCrossPromotion
import com.zoho.zennonix.rateus.ZennonixInAppRatings
import core.ModuleBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ratings.EventKey
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The date the rating module stores for a prompt shown [daysAgo] days ago. */
fun ratingDate(daysAgo: Int): String =
    SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }.time)

/** The app started with the rating criteria loaded and an AppCompatActivity (the analytics settings) on top. */
fun ratingHost(): Host {
    val host = startRegistered()
    host.await("the rating criteria") { ZennonixInAppRatings.criteriaMap.size() > 0 }
    host.call("zennonix", "openSettings")
    return host
}

@RunWith(RobolectricTestRunner::class)
class RatingCriteriaTest {
    @Test
    fun theModulesRegisterAndTheRatingCriteriaComeFromTheBackend() {
        ratingHost()
        assertTrue(ModuleBase.registeredModules.containsAll(listOf(AppUpdateModuleImpl, ZennonixInAppRatings, ZennonixCrossPromotion)))
        val criteria = ZennonixInAppRatings.criteriaMap[1]
        assertEquals(3, criteria.goalScore)
        assertEquals(setOf(EventKey("notes", "note_created"), EventKey("notes", "note_saved")), criteria.eventsCriteria.keys)
        assertEquals(Host.backend.ratingCriteria.toString(), ZennonixInAppRatings.getPreferences().getString("lastNetworkResponse", null))
    }
}

@RunWith(RobolectricTestRunner::class)
class RatingPromptTest {
    @Test
    fun notesEventsUpToTheGoalShowThePromptOnce() {
        val host = ratingHost()
        val prefs = ZennonixInAppRatings.getPreferences()
        fun note(name: String) = host.call("zennonix", "logEvent", mapOf("eventName" to name, "groupName" to "notes"))
        note("note_created")
        note("note_saved")
        assertNull(host.dialog())
        note("note_saved")
        val shown = host.views().joinToString("\n")
        listOf("Rate us", "Rate now", "Later", "Never").forEach { assertTrue(it, shown.contains("\"$it\"")) }
        assertEquals(1, prefs.getInt("timesShown", 0))
        assertEquals(ratingDate(0), prefs.getString("lastShownDate", null))

        host.click("Later")
        note("note_saved")
        assertNull(host.dialog())
        assertEquals(1, prefs.getInt("timesShown", 0))
    }
}

@RunWith(RobolectricTestRunner::class)
class RatingCapsTest {
    @Test
    fun afterLaterThePromptWaitsTenDaysAndShowsThreeTimesAtMost() {
        val host = ratingHost()
        fun shownAfter(timesShown: Int, daysAgo: Int, later: Boolean): Boolean {
            host.dialog()?.dismiss()
            ZennonixInAppRatings.getPreferences().edit().putInt("timesShown", timesShown)
                .putString("lastShownDate", ratingDate(daysAgo)).putBoolean("isPopupCancelled", later).commit()
            ZennonixInAppRatings.showRatingPopup(1)
            host.settle()
            return host.dialog() != null
        }
        assertTrue(shownAfter(1, 10, true))
        assertFalse(shownAfter(1, 9, true))
        assertFalse(shownAfter(1, 30, false))
        assertFalse(shownAfter(3, 30, true))
    }
}

@RunWith(RobolectricTestRunner::class)
class RatingButtonsTest {
    @Test
    fun rateOpensTheStorePageLaterLetsThePromptComeBackNeverDoesNot() {
        val host = ratingHost()
        val prefs = ZennonixInAppRatings.getPreferences()
        fun prompt(button: String) {
            prefs.edit().clear().commit()
            ZennonixInAppRatings.showRatingPopup(1)
            host.settle()
            host.click(button)
            assertNull(host.dialog())
        }
        prompt("Later")
        assertTrue(prefs.getBoolean("isPopupCancelled", false))
        prompt("Never")
        assertFalse(prefs.getBoolean("isPopupCancelled", true))
        prompt("Rate now")
        assertEquals(Host.STORE_PAGE + host.activity.packageName, host.outside.single().dataString)
    }
}
