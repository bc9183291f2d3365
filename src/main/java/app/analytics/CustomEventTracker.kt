/*
 * Validates a custom event's name and group, then turns its optional JSON properties into one of
 * two objects: a payload holding values with per-key type names, or an error object holding codes.
 * The error codes come from the EngagementRepository that
 * AnalyticsModuleImpl.getEngagementManager() returns. When any listener is registered, the event
 * also advances in-app rating progress while holding the ratings lock. An EngagementEvent is then
 * built and passed to AnalyticsModuleImpl.trackEngagement. Rejected names return before any of
 * this happens, but properties that fail validation are still sent as an error object.
 */
package app.analytics

import androidx.lifecycle.f0_2
import com.zoho.zennonix.rateus.ZennonixInAppRatings
import com.zoho.zennonix.analytics.AnalyticsModuleImpl
import core.ModuleBase
import engagements.EngagementEvent
import org.json.JSONArray
import org.json.JSONObject
import ratings.EventKey
import ratings.ListenerCallback
import app.engagement.EngagementRepository
import java.util.concurrent.CopyOnWriteArrayList

object CustomEventTracker {

    /**
     * Only whether this list is empty is checked in this file. It is a copy-on-write list, so
     * other threads can add or remove entries while it is being read.
     */
    @JvmField
    val listeners = CopyOnWriteArrayList<ListenerCallback>()

    fun trackCustomEvent(eventName: String, eventGroup: String, customProperties: JSONObject?) {
        // This check is what rejects names such as "ap_view", which the pattern below would
        // otherwise accept.
        if (eventName.startsWith("ap_") || eventGroup.startsWith("ap_")) {
            // Reserved event or group name; not tracked
            f0_2.n()
            return
        }
        // A name must start with a letter, followed by at most 99 letters, digits or underscores,
        // so it is 1 to 100 characters long. For example, "page_view" passes and "9lives" fails.
        // The regex is compiled again on every call.
        val regex = "^[a-zA-Z][a-zA-Z0-9_]{0,99}$".toRegex()
        if (!regex.matches(eventName) || !regex.matches(eventGroup)) {
            // Invalid event or group name; not tracked
            f0_2.n()
            return
        }
        var properties: JSONObject? = null
        // Null properties and an empty {} both leave the event's properties null.
        if (customProperties != null && customProperties.length() != 0) {
            val repository = AnalyticsModuleImpl.getEngagementManager() as EngagementRepository
            val valueLengthCode = repository.valueLengthCode
            // The limits are checked in order: a serialized length over 7666 first, then more than
            // 25 keys. An object that breaks both reports only payloadSizeCode, and neither case
            // checks individual keys.
            if (customProperties.toString().length > 7666) {
                properties = JSONObject().apply {
                    put("isvalid", false)
                    put("message", JSONObject().apply { put("code", JSONArray().apply { put(repository.payloadSizeCode) }) })
                }
            } else if (customProperties.length() > 25) {
                properties = JSONObject().apply {
                    put("isvalid", false)
                    put("message", JSONObject().apply { put("code", JSONArray().apply { put(repository.propertyCountCode) }) })
                }
            } else {
                val data = JSONObject()
                val dataTypes = JSONObject()
                val errorCodes = ArrayList<Int>()
                val valueKeys = ArrayList<String>()
                val invalidKeys = ArrayList<String>()
                val keys = customProperties.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = customProperties[key]
                    // The key pattern is compiled again for each key. An invalid key is stored cut
                    // to 50 characters, its value is dropped and invalidKeyCode is always added. A
                    // long string or other value adds valueLengthCode as well.
                    if (!key.matches(repository.propertyKeyPattern.toRegex())) {
                        invalidKeys.add(if (key.length > 50) key.substring(0, 50) else key)
                        // Values are typed as 1 for Number, 2 for Boolean, 3 for String and 4 for
                        // anything else, such as a nested JSONObject, a JSONArray or
                        // JSONObject.NULL.
                        val valueType = when (value) {
                            is Number -> 1; is Boolean -> 2; is String -> 3; else -> 4
                        }
                        // Only types 3 and 4 are length-checked, against their toString() at over
                        // 250 characters. Numbers and booleans are never limited.
                        if ((valueType == 3 || valueType == 4) && value.toString().length > 250) {
                            valueKeys.add(if (key.length > 50) key.substring(0, 50) else key)
                            errorCodes.add(valueLengthCode)
                        }
                        errorCodes.add(repository.invalidKeyCode)
                    } else {
                        val valueType = when (value) {
                            is Number -> 1; is Boolean -> 2; is String -> 3; else -> 4
                        }
                        when (valueType) {
                            3 -> {
                                if (value.toString().length > 250) {
                                    errorCodes.add(valueLengthCode)
                                    valueKeys.add(key)
                                } else {
                                    data.put(key, value)
                                    dataTypes.put(key, "String")
                                }
                            }
                            // Other values are stored as their text and typed "String". For
                            // example, a nested {"a":1} is stored as the string {"a":1}.
                            4 -> {
                                if (value.toString().length > 250) {
                                    valueKeys.add(key)
                                    errorCodes.add(valueLengthCode)
                                } else {
                                    data.put(key, value.toString())
                                    dataTypes.put(key, "String")
                                }
                            }
                            else -> {
                                data.put(key, value)
                                // Only types 1 and 2 reach this branch, so the result is "Number"
                                // or "Boolean".
                                dataTypes.put(key, when (valueType) {
                                    1 -> "Number"; 2 -> "Boolean"; 3 -> "String"; 4 -> "other"
                                    else -> throw NullPointerException()
                                })
                            }
                        }
                    }
                }
                // A single error discards all data, even from valid keys. Codes are deduplicated
                // in first-seen order, so two over-long values give valueLengthCode twice in the
                // list but once in "code".
                properties = if (errorCodes.size == 0) JSONObject().apply {
                    put("data", data); put("datatype", dataTypes); put("isvalid", true)
                } else JSONObject().apply {
                    put("isvalid", false)
                    put("message", JSONObject().apply {
                        val codeArray = JSONArray()
                        errorCodes.toSet().forEach { codeArray.put(it) }
                        put("code", codeArray)
                        if (invalidKeys.size != 0) {
                            val keysArray = JSONArray()
                            invalidKeys.forEach { keysArray.put(it) }
                            put("keys", keysArray)
                        }
                        if (valueKeys.size != 0) {
                            val valueKeysArray = JSONArray()
                            valueKeys.forEach { valueKeysArray.put(it) }
                            put("valuekeys", valueKeysArray)
                        }
                    })
                }
            }
            properties.toString()
            f0_2.n()
        } else {
            properties = null
        }
        // A registered listener counts the event toward the in-app rating criteria
        if (listeners.isNotEmpty()) {
            // With no listeners, no rating counts change. Otherwise this block runs once, however
            // many listeners are registered.
            val eventKey = EventKey(eventGroup, eventName)
            // The lock is held for the whole scan, including any showRatingPopup calls.
            synchronized(ZennonixInAppRatings.lock) {
                val criteriaById = ZennonixInAppRatings.criteriaMap
                val size = criteriaById.size()
                var i = 0
                while (i < size) {
                    criteriaById.keyAt(i)
                    val criteria = criteriaById.valueAt(i)
                    // The scan stops at the first criteria that tracks the key, so each event adds
                    // one to its count at most once. An absent count becomes 1, and a count of 3
                    // becomes 4.
                    if (criteria.eventsCriteria.containsKey(eventKey)) {
                        val counts = ZennonixInAppRatings.eventsProgress
                        if (counts.containsKey(eventKey)) {
                            val count = counts[eventKey]
                            counts[eventKey] = if (count != null) count + 1 else 1
                        } else {
                            counts[eventKey] = 1
                        }
                        // With an anchor, eligibility is checked only when the event is listed
                        // among the anchor events for its group. Without one, every tracked event
                        // checks it. An id of 0 means no popup is shown.
                        if (criteria.hasAnchor) {
                            if (criteria.anchorEvents[eventKey.group]?.contains(eventKey.event) == true) {
                                val criteriaId = ZennonixInAppRatings.getEligibleCriteriaId()
                                if (criteriaId != 0L) {
                                    f0_2.n()
                                    f0_2.n()
                                    ZennonixInAppRatings.showRatingPopup(criteriaId)
                                }
                            }
                        } else {
                            val criteriaId = ZennonixInAppRatings.getEligibleCriteriaId()
                            if (criteriaId != 0L) {
                                f0_2.n()
                                f0_2.n()
                                ZennonixInAppRatings.showRatingPopup(criteriaId)
                            }
                        }
                        break
                    }
                    // A criteria that does not track the key can still match by group and event.
                    // In that case scanning continues, and a nonzero id from getEligibleCriteriaId() is passed to showRatingPopup().
                    if (criteria.hasAnchor && criteria.anchorEvents[eventKey.group]?.contains(eventKey.event) == true) {
                        f0_2.n()
                        f0_2.n()
                        val criteriaId = ZennonixInAppRatings.getEligibleCriteriaId()
                        if (criteriaId != 0L) {
                            ZennonixInAppRatings.showRatingPopup(criteriaId)
                        }
                    }
                    i++
                }
            }
            f0_2.n()
        }
        val sender = ScreenTimerTracker.sender.value
        // Properties may be null, valid data or an error object, and the event is tracked in all
        // three cases. The timestamp is wall-clock milliseconds, and sessionId is taken from the
        // session start time.
        val event = EngagementEvent(eventName, eventGroup).apply {
            this.properties = properties
            timestamp = System.currentTimeMillis()
            sandbox = ModuleBase.sandbox
            appId = sender.config.appId
            sessionId = ModuleBase.sessionStartTime
            screenName = f0_2.i()
        }
        AnalyticsModuleImpl.trackEngagement(event)
        event.toString()
        f0_2.n()
    }
}
