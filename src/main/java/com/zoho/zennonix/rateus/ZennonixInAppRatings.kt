/*
 * Decides when to show an in-app rating dialog, based on weighted progress through screens, events
 * and sessions. On initialize it rebuilds the criteria from the last cached server response,
 * restores saved progress from SharedPreferences and starts a background sync. parseCriteria fills
 * criteriaMap, while screensProgress, eventsProgress and sessionsProgress hold hit counts under
 * the same keys the criteria use. recordScreenHit counts a screen visit and asks
 * getEligibleCriteriaId for the first criterion whose goals are met. It then hands that id to
 * showRatingPopup, which applies display limits, install-source and Play Store checks before
 * adding the dialog fragment. Access to the shared maps goes through lock, and while criteriaMap
 * is empty no criterion can become eligible.
 */
package com.zoho.zennonix.rateus

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.util.LongSparseArray
import app.analytics.CustomEventTracker
import ratings.AndCriteria
import ratings.ConfigFactory
import ratings.EventKey
import ratings.ListenerCallback
import ratings.ListenerFactory
import ratings.ModuleFactory
import ratings.RateUsDialogFragment
import ratings.SyncCoroutine
import app.core.AppContextHolder
import core.ModuleBase
import core.ModuleType
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.f0_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object ZennonixInAppRatings: ModuleBase() {

    override fun getModuleType(): ModuleType {
        return ModuleType.APPRATING
    }

    /**
     * Criteria are parsed before progress is restored, so both are in place before the sync
     * coroutine starts. A malformed cached response or progress blob is swallowed here, and
     * startup continues with whatever was loaded.
     */
    override fun initialize() {
        f0_2.n()
        val analyticsModule = registeredModules.firstOrNull { it.getModuleType() == ModuleType.ANALYTICS }
        // The event listener is only attached when an analytics module is registered, so without
        // one this module receives no event callbacks from CustomEventTracker.
        if (analyticsModule != null) {
            f0_2.n()
            CustomEventTracker.listeners.add(ListenerCallback())
        }
        try {
            // An empty string stands for "no cached response", and in that case parsing is skipped
            // rather than letting JSONObject throw.
            val lastResponse = getPreferences().getString(LAST_RESPONSE_KEY, "")?:""
            if(lastResponse.isNotEmpty()){
                parseCriteria(JSONObject(lastResponse))
            }
            restoreProgress()
        }catch (e: Throwable){
            f0_2.n()
        }
        CoroutineScope(Dispatchers.IO).launch(block = SyncCoroutine())
    }

    fun createConfigFactory(): ConfigFactory {
        return ConfigFactory()
    }

    fun createModuleFactory(): ModuleFactory {
        return ModuleFactory()
    }

    fun createListenerFactory(): ListenerFactory {
        return ListenerFactory()
    }

    fun getPreferences(): SharedPreferences{
        return preferences.value
    }

    /**
     * Expects a JSON object with optional "session", "screen" and "event" arrays, each entry
     * carrying a hitcount. Any bad entry aborts the rest of the restore, but counts already put
     * into the maps stay.
     */
    fun restoreProgress(){
        getPreferences().getString(CRITERIA_PROGRESSED, null)?.let { progress ->
            kotlin.runCatching {
                val progressObj = JSONObject(progress)
                val sessionArray = progressObj.optJSONArray("session")
                if(sessionArray != null && sessionArray.length() > 0){
                    // Only the first session entry is read; its "duration" string has to match a
                    // key built in parseCriteriaItem, such as "30 - 60 Sec".
                    val sessionObj = sessionArray.getJSONObject(0)
                    val key = sessionObj.getString("duration")
                    val value = sessionObj.getInt("hitcount")
                    sessionsProgress.put(key, value)
                }

                val screenArray = progressObj.optJSONArray("screen")
                if(screenArray != null && screenArray.length() > 0){
                    val screenArrLen = screenArray.length()
                    for(index in 0 until screenArrLen){
                        val screenObj = screenArray.getJSONObject(index)
                        // Screen names are lowercased to match the lowercased keys in
                        // screensCriteria and in recordScreenHit; event group and name keep their
                        // case.
                        val screenName = screenObj.getString("screenname").lowercase(Locale.ROOT)
                        val hitCount = screenObj.getInt("hitcount")
                        screensProgress.put(screenName, hitCount)
                    }
                }

                val eventArray = progressObj.optJSONArray("event")
                if(eventArray != null && eventArray.length() > 0){
                    val eventArrLen = eventArray.length()
                    for(index in 0 until eventArrLen){
                        val eventObj = eventArray.getJSONObject(index)
                        val group = eventObj.getString("group")
                        val event = eventObj.getString("event")
                        val hitCount = eventObj.getInt("hitcount")
                        eventsProgress.put(EventKey(group, event), hitCount)
                    }
                }
            }.exceptionOrNull()?.let {
                f0_2.n()
            }
        }
    }

    /**
     * Runs under lock because criteriaMap is read by getEligibleCriteriaId and recordScreenHit.
     * Existing entries are not cleared, so an id seen again is overwritten and ids missing from
     * the new response stay. If one entry throws, the entries parsed before it remain in the map.
     */
    fun parseCriteria(parsingObject: JSONObject){
        synchronized(lock){
            try {
                val criteria = parsingObject.getJSONObject("criteria")
                val scoreBased = criteria.optJSONArray("scorebased")
                val hitBased = criteria.optJSONArray("hitbased")
                if (scoreBased != null) {
                    val arrayLength = scoreBased.length()
                    for (index in 0 until arrayLength) {
                        val criteriaObject = scoreBased.getJSONObject(index)
                        val id = criteriaObject.getLong("criteriaid")
                        val androidCriteria =
                            AndCriteria(HashMap(), HashMap(), HashMap(), true)
                        androidCriteria.goalScore = criteriaObject.getInt("goalscore")
                        parseCriteriaItem(androidCriteria, criteriaObject)
                        criteriaMap.put(id, androidCriteria)

                    }
                }

                if (hitBased != null) {
                    val arrayLength = hitBased.length()
                    for (index in 0 until arrayLength) {
                        val criteriaObject = hitBased.getJSONObject(index)
                        val id = criteriaObject.getLong("criteriaid")
                        val androidCriteria =
                            AndCriteria(HashMap(), HashMap(), HashMap(), false)
                        parseCriteriaItem(androidCriteria, criteriaObject)
                        criteriaMap.put(id, androidCriteria)

                    }
                }
                f0_2.n()
            }catch (e: Exception){
                f0_2.n()
            }
        }
    }

    /**
     * "anchorpoint" is required, and getJSONObject throws if it is absent, which abandons the
     * whole parse in parseCriteria. An empty object means the criterion has no anchor.
     */
    fun parseCriteriaItem(criteria: AndCriteria, criteriaObject: JSONObject){
        val anchorPoint = criteriaObject.getJSONObject("anchorpoint")
        if (anchorPoint.length() > 0) {
            criteria.hasAnchor = true
            anchorPoint.optJSONObject("eventconf")?.let { eventConf ->
                val anchorEventsArray = eventConf.getJSONArray("events")
                val group = eventConf.getString("group")
                val arrLength = anchorEventsArray.length()
                for (index in 0 until arrLength) {
                    // Anchor event names are grouped per group in a set, so a duplicate name is
                    // stored only once.
                    criteria.anchorEvents.getOrPut(group) { HashSet() } +=
                        anchorEventsArray.getJSONObject(index).getString("name")
                }
            }

            anchorPoint.optJSONObject("screenconf")?.let { screenConf ->
                val anchorScreenArray = screenConf.getJSONArray("screens")
                val arrLength = anchorScreenArray.length()
                for (index in 0 until arrLength) {
                    criteria.anchorScreens.add(
                        anchorScreenArray.getJSONObject(index).getString("name")
                            .lowercase(Locale.ROOT)
                    )
                }
            }

        } else {
            criteria.hasAnchor = false
        }
        val screenConfArray = criteriaObject.optJSONArray("screenconf")
        if (screenConfArray != null) {
            val arrayLength = screenConfArray.length()
            for (index in 0 until arrayLength) {
                val screenConfig = screenConfArray.getJSONObject(index)
                val weightage = screenConfig.getInt("weightage")
                val screensArray = screenConfig.getJSONArray("screens")
                val arrLength = screensArray.length()
                for (index in 0 until arrLength) {
                    // When a screen appears in more than one screenconf block, the later block's
                    // weightage replaces the earlier one.
                    criteria.screensCriteria[screensArray.getJSONObject(index).getString("name")
                        .lowercase(Locale.ROOT)] = weightage
                }
            }
        }

        val eventConfArray = criteriaObject.optJSONArray("eventconf")
        if (eventConfArray != null) {
            val arrayLength = eventConfArray.length()
            for (index in 0 until arrayLength) {
                val eventConfig = eventConfArray.getJSONObject(index)
                val weightage = eventConfig.getInt("weightage")
                val group = eventConfig.getString("group")
                val eventsArray = eventConfig.getJSONArray("events")
                val arrLength = eventsArray.length()
                for (index in 0 until arrLength) {
                    // Events are keyed by group and name together, matching the EventKey entries
                    // that restoreProgress puts into eventsProgress.
                    criteria.eventsCriteria[EventKey(
                        group,
                        eventsArray.getJSONObject(index).getString("name")
                    )] = weightage
                }
            }
        }
        criteriaObject.optJSONObject("session")?.let { sessionObj ->
            var sessionKey = ""
            // Builds the session key text, for example min 30 with max 60 gives "30 - 60 Sec" and
            // min 300 with no max gives "300+ Sec".
            sessionObj.getJSONObject("sessionduration").let { sessionDuration ->
                val min = sessionDuration.getInt("min")
                val max = sessionDuration.optInt("max")
                // a missing or zero max means an open-ended duration range
                sessionKey =
                    if (max != 0) "$min - $max Sec" else "$min+ Sec"
            }

            val hitCount = sessionObj.getInt("hitcount")
            criteria.sessionCriteria[sessionKey] = hitCount
        }
    }

    /**
     * Checks run from cheapest to most involved, and any failed check returns quietly. The check
     * order is: the lifetime display cap, then the cooldown after a cancelled popup, then the
     * install source, then whether the Play Store link resolves. The dialog is shown only when the
     * current tracked activity is an AppCompatActivity.
     */
    fun showRatingPopup(criteriaId: Long){

        val timesShown = getPreferences().getInt("timesShown", 0)
        if(timesShown >= MAX_TIMES_SHOWN){
            f0_2.n()
            return
        }

        val lastShownDate = getPreferences().getString(LAST_SHOWN_DATE, "") ?: ""
        val popupCancelled = getPreferences().getBoolean("isPopupCancelled", false)
        if(lastShownDate.isNotEmpty()){
            //alrealdy shown once
            if(!popupCancelled){
                f0_2.n()
                return
            }
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
            // Formatting and then reparsing today drops the time of day, and rounding absorbs a
            // daylight-saving hour, so the difference below counts whole calendar days. For
            // example, shown 01/03/2024 and today 11/03/2024 gives 10, which passes when
            // DAYS_BETWEEN_SHOWS is 10.
            val currentDate = sdf.parse(sdf.format(Date()))
            val dateShown = sdf.parse(lastShownDate)
            // If either date fails to parse to a value, the cooldown check is skipped and the
            // popup may proceed.
            if(currentDate != null && dateShown != null){
                val diff = currentDate.time - dateShown.time
                val dateDiff = Math.round(diff / DateUtils.DAY_IN_MILLIS.toDouble()).toInt()
                if(dateDiff < DAYS_BETWEEN_SHOWS){
                    f0_2.n()
                    return
                }
            }
        }

        //check if the app was installed from the play store
        val isPlayStoreInstalled: Boolean
        val context = AppContextHolder.context
        isPlayStoreInstalled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName == PLAY_STORE_PACKAGE
        } else {
            context.packageManager.getInstallerPackageName(context.packageName) == PLAY_STORE_PACKAGE
        }
        // Installs that did not come from the Play Store are still allowed when the app is
        // debuggable, so development builds can show the dialog.
        if(!isPlayStoreInstalled){
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, ApplicationInfo.FLAG_DEBUGGABLE)
            val isDebug = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) !=0
            if(!isDebug){
                f0_2.n()
                return
            }
        }

        val rateUsUri = Uri.parse(
            "$PLAY_STORE_URI${context.packageName}"
        )
        val goToPlayStore = Intent(Intent.ACTION_VIEW, rateUsUri)
        goToPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Without an activity able to open the store link, the dialog would have nowhere to send
        // the user, so nothing is shown.
        if (goToPlayStore.resolveActivity(context.packageManager) == null) {
            f0_2.n()
            return
        }
        //check if there is any activity present from app to open dialog fragment
        kotlin.runCatching {
            val fragment = RateUsDialogFragment()
            val bundle = Bundle()
            bundle.putLong("criteriaid", criteriaId)
            bundle.putInt("theme", 0)
            fragment.arguments = bundle
            AppContextHolder.activityTracker.activityRef?.get()?.let { activity ->
                if(activity is AppCompatActivity){
                    val fm = activity.supportFragmentManager
                    // commitAllowingStateLoss lets the transaction go through even after the
                    // activity has saved its state, at the cost of the fragment possibly being
                    // lost on restore.
                    fm.beginTransaction().addToBackStack("zennonixRateUs").add(fragment, "appticsrateus")
                        .commitAllowingStateLoss()
                    // The display is recorded only after the fragment was committed, so a missing
                    // or non-AppCompat activity does not use up one of the MAX_TIMES_SHOWN
                    // displays.
                    recordPopupShown()
                }
            }

        }.exceptionOrNull()?.let {
            f0_2.n()
        }

    }

    /**
     * Stores today's date in the same dd/MM/yyyy form that showRatingPopup parses, and increments
     * timesShown. apply() writes asynchronously, so the read just before it sees the count from
     * the previous display.
     */
    fun recordPopupShown(){
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        val currentDate = sdf.format(Date())
        val timesShown = getPreferences().getInt("timesShown", 0)
        getPreferences().edit().apply {
            putString(LAST_SHOWN_DATE, currentDate)
            putInt("timesShown", timesShown + 1)
        }.apply()

        f0_2.n()
    }

    /**
     * Returns the id of the first criterion whose goals are met, or 0 when none qualifies, so
     * callers test the result against 0L. LongSparseArray keeps its keys sorted, so criteria are
     * tried in ascending id order.
     */
    fun getEligibleCriteriaId(): Long {
        synchronized(lock){
            if(sessionsProgress.isEmpty() && eventsProgress.isEmpty() && screensProgress.isEmpty()){
                f0_2.n()
                return 0
            }
            val sortedCriteria = criteriaMap

            for(index in 0 until sortedCriteria.size()){
                val criteriaId = sortedCriteria.keyAt(index)
                val criteria = sortedCriteria.valueAt(index)
                // Score-based example: event weight 2 with 3 hits adds 6 and screen weight 5 with
                // 1 hit adds 5, so the total of 11 passes a goalScore of 10. Hit-based example: a
                // screen weight of 3 with 2 hits fails.
                var eligible = true
                var score = 0
                // score-based criteria sum progress * weightage; hit-based ones need every goal reached
                criteria.eventsCriteria.keys.forEach { eventKey ->
                    val progress = eventsProgress[eventKey] ?: 0
                    val goalLimit = criteria.eventsCriteria[eventKey] ?: 0
                    if(criteria.isScoreBased){
                        score += (progress * goalLimit)
                    }else if(progress < goalLimit){
                        eligible = false
                        f0_2.n()
                        // return@forEach only ends the lambda for this key, so later keys are
                        // still visited, but eligible stays false and the criterion is skipped
                        // below.
                        return@forEach
                    }
                }
                if(!eligible){
                    continue
                }
                for(screen in criteria.screensCriteria.entries){
                    val progress = screensProgress[screen.key] ?: 0
                    if(criteria.isScoreBased){
                        score += (progress * screen.value)
                    }else if(progress < screen.value){
                        eligible = false
                        f0_2.n()
                        break
                    }
                }

                if(!eligible){
                    continue
                }

                for(session in criteria.sessionCriteria.entries){
                    val progress = sessionsProgress[session.key] ?: 0
                    if(criteria.isScoreBased){
                        score += (progress * session.value)
                    }else if(progress < session.value){
                        eligible = false
                        f0_2.n()
                        break
                    }
                }
                if(!eligible){
                    continue
                }

                if(criteria.isScoreBased){
                    if(score >= criteria.goalScore) {
                        f0_2.n()
                        return criteriaId
                    }
                }else{
                    // A hit-based criterion that got here has every goal met; one with no screen,
                    // event or session entries qualifies at once.
                    f0_2.n()
                    return criteriaId
                }
            }
        }

        return 0
    }

    /**
     * Only the first criterion that lists this screen causes its count to be incremented and the
     * eligibility check to run, and then the method returns. That keeps one visit from being
     * counted twice. Criteria before it that merely anchor on the screen also run the eligibility
     * check.
     */
    fun recordScreenHit(screenName: String){
        // synchronized is reentrant, so the nested lock in getEligibleCriteriaId does not block.
        // showRatingPopup also runs while the lock is held.
        synchronized(lock){
            val name = screenName.lowercase(Locale.ROOT)
            val sortedCriteria = criteriaMap
            for(index in 0 until sortedCriteria.size()){
                val criteria = sortedCriteria.valueAt(index)
                if(criteria.screensCriteria.containsKey(name)){
                    if (screensProgress.containsKey(name)) {
                        screensProgress[name] = screensProgress[name]?.plus(1) ?: 1
                    } else {
                        screensProgress[name] = 1
                    }
                    // With an anchor, progress is still counted on every visit, but the popup is
                    // only attempted when this screen is one of the anchors.
                    if(criteria.hasAnchor){
                        if(criteria.anchorScreens.contains(name)){
                            val eligible = getEligibleCriteriaId()
                            if(eligible != 0L){
                                f0_2.n()
                                f0_2.n()
                                showRatingPopup(eligible)
                            }
                        }
                    }else{
                        val eligible = getEligibleCriteriaId()
                        if(eligible != 0L){
                            f0_2.n()
                            f0_2.n()
                            showRatingPopup(eligible)
                        }
                    }
                    return
                }
                // an anchor screen only triggers the eligibility check, it adds no progress
                if(criteria.hasAnchor && criteria.anchorScreens.contains(name)){
                    val eligible = getEligibleCriteriaId()
                    if(eligible != 0L){
                        f0_2.n()
                        f0_2.n()
                        showRatingPopup(eligible)
                    }
                }
            }
        }
    }

    const val MAX_TIMES_SHOWN = 3
    const val DAYS_BETWEEN_SHOWS = 10
    /**
     * The preferences are opened on first access, so they are not touched before initialize or
     * getPreferences needs them.
     */
    val preferences = lazy { getPreferences("zennonix_rating_settings") }
    const val LAST_RESPONSE_KEY = "lastNetworkResponse"
    private const val CRITERIA_PROGRESSED = "criteriaProgressed"
    /**
     * Maps criteriaid to the parsed criterion. Like the three progress maps below, it is not
     * thread-safe on its own and is read and written under lock.
     */
    val criteriaMap = LongSparseArray<AndCriteria>()
    val eventsProgress: HashMap<EventKey, Int> = HashMap()
    val screensProgress: HashMap<String, Int> = HashMap()
    /**
     * Keyed by session-duration text such as "30 - 60 Sec" and holding hit counts. Only one entry
     * is ever restored from preferences.
     */
    val sessionsProgress: HashMap<String, Int> = HashMap()
    val lock = Any()
    const val LAST_SHOWN_DATE = "lastShownDate"
    private const val PLAY_STORE_URI = "https://play.google.com/store/apps/details?id="
    private const val PLAY_STORE_PACKAGE = "com.android.vending"
}
