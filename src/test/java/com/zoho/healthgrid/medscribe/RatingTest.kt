package com.zoho.healthgrid.medscribe

import app.analytics.CustomEventTracker
import com.zoho.zennonix.appupdates.AppUpdateModuleImpl
import com.zoho.zennonix.crosspromotion.ZennonixCrossPromotion
import com.zoho.zennonix.rateus.ZennonixInAppRatings
import core.ModuleBase
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ratings.EventKey
import ratings.ListenerCallback
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The date the rating module stores for a prompt shown [daysAgo] days ago. */
fun ratingDate(daysAgo: Int): String =
    SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }.time)

/** The app started with the rating criteria loaded and an AppCompatActivity (the analytics settings) on top. */
fun ratingHost(): Host {
    val host = startRegistered()
    // await polls until the criteria map is not empty, and fails after 10 s by default.
    host.await("the rating criteria") { ZennonixInAppRatings.criteriaMap.size() > 0 }
    // Host.call settles, so the screen this opens is already on top when ratingHost returns.
    host.call("zennonix", "openSettings")
    return host
}

@RunWith(RobolectricTestRunner::class)
class RatingCriteriaTest {
    @Test
    fun theModulesRegisterAndTheRatingCriteriaComeFromTheBackend() {
        // Hits on either anchor event of the group run the check.
        val criterion = Host.backend.ratingCriteria.getJSONObject("criteria").getJSONArray("scorebased").getJSONObject(0)
        // The criterion is changed on the backend before the app starts, so the fetched criteria
        // already hold both anchor events under the group "notes".
        criterion.put("anchorpoint", JSONObject().put("eventconf", JSONObject().put("group", "notes")
            .put("events", JSONArray().put(JSONObject().put("name", "note_created")).put(JSONObject().put("name", "note_saved")))))
        val host = startRegistered()
        host.await("the rating criteria") { ZennonixInAppRatings.criteriaMap.size() > 0 }
        assertTrue(ModuleBase.registeredModules.containsAll(listOf(AppUpdateModuleImpl, ZennonixInAppRatings, ZennonixCrossPromotion)))
        val criteria = ZennonixInAppRatings.criteriaMap[1]
        assertEquals(3, criteria.goalScore)
        assertEquals(setOf(EventKey("notes", "note_created"), EventKey("notes", "note_saved")), criteria.eventsCriteria.keys)
        // The backend's JSON text is kept as lastNetworkResponse exactly as it was sent.
        assertEquals(Host.backend.ratingCriteria.toString(), ZennonixInAppRatings.getPreferences().getString("lastNetworkResponse", null))

        // MainActivity is no AppCompatActivity: the prompt can't show there, and uses up none of its chances.
        ZennonixInAppRatings.showRatingPopup(1)
        host.settle()
        assertNull(host.dialog())
        assertEquals(0, ZennonixInAppRatings.getPreferences().getInt("timesShown", 0))

        host.call("zennonix", "openSettings")
        // Two note_saved events and one note_created event reach the goal score of 3. With the
        // settings screen on top, the prompt shows once.
        listOf("note_saved", "note_saved", "note_created").forEach { host.call("zennonix", "logEvent", mapOf("eventName" to it, "groupName" to "notes")) }
        assertEquals(1, ZennonixInAppRatings.getPreferences().getInt("timesShown", 0))
    }
}

@RunWith(RobolectricTestRunner::class)
class RatingPromptTest {
    @Test
    fun notesEventsUpToTheGoalShowThePromptOnce() {
        val host = ratingHost()
        val prefs = ZennonixInAppRatings.getPreferences()
        fun note(name: String) = host.call("zennonix", "logEvent", mapOf("eventName" to name, "groupName" to "notes"))
        // A second listener (the module initialized again) counts no event twice.
        CustomEventTracker.listeners += ListenerCallback()
        note("note_created")
        note("note_saved")
        assertNull(host.dialog())
        note("note_saved")
        val shown = host.views().joinToString("\n")
        // views() writes each text in quotes, so the quoted labels match only whole texts.
        listOf("Rate us", "Rate now", "Later", "Never").forEach { assertTrue(it, shown.contains("\"$it\"")) }
        assertEquals(1, prefs.getInt("timesShown", 0))
        assertEquals(ratingDate(0), prefs.getString("lastShownDate", null))

        // After Later, one more note_saved shows no prompt and timesShown stays 1.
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
            // The dismiss comes first so that host.dialog() can only find a prompt shown by this
            // case.
            host.dialog()?.dismiss()
            ZennonixInAppRatings.getPreferences().edit().putInt("timesShown", timesShown)
                .putString("lastShownDate", ratingDate(daysAgo)).putBoolean("isPopupCancelled", later).commit()
            ZennonixInAppRatings.showRatingPopup(1)
            host.settle()
            return host.dialog() != null
        }
        // After one showing and Later, the prompt shows at 10 days and not at 9. Without Later it
        // does not show even after 30 days. After three showings it does not show even with Later
        // and 30 days.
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
            // Each button starts from preferences cleared of earlier showings.
            prefs.edit().clear().commit()
            ZennonixInAppRatings.showRatingPopup(1)
            host.settle()
            host.click(button)
            assertNull(host.dialog())
        }
        prompt("Later")
        assertTrue(prefs.getBoolean("isPopupCancelled", false))
        prompt("Never")
        // The default here is true, so the assertion passes only if the preference holds false.
        assertFalse(prefs.getBoolean("isPopupCancelled", true))
        prompt("Rate now")
        // The store intent has no component, so settle adds it to outside and does not run it.
        // single() checks that Rate now started exactly one such activity.
        assertEquals(Host.STORE_PAGE + host.activity.packageName, host.outside.single().dataString)
    }
}
