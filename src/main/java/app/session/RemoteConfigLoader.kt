/*
 * Loads the remote config and resolves parameter values for the running device. launchFetch runs
 * fetchRemoteConfig on the IO dispatcher, which draws on the module's fetches, its in-memory cache
 * and a JSON copy stored in shared preferences. parseRemoteConfig turns that JSON into parameters
 * keyed by lowercase name and conditions keyed by id. resolveParameterValue returns the value of
 * the first condition with a matching criterion, or the default, and launchFetch writes results
 * into the caller's map before calling back on the main dispatcher.
 */
package app.session

import android.content.SharedPreferences
import android.os.Build
import androidx.lifecycle.f0_2
import app.office.ResultCallback
import app.core.AppContextHolder
import com.zoho.zennonix.remoteconfig.RemoteConfigModuleImpl
import format.ResourceFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import core.CoroutineHelper

internal object RemoteConfigLoader {

    val remoteConfigModule: RemoteConfigModule = RemoteConfigModuleImpl
    val ioDispatcher = Dispatchers.IO
    val mainDispatcher = Dispatchers.Main
    private const val PREF_KEY_RC_DATA = "rc_data"

    val sharedPreferences: SharedPreferences by lazy {
        RemoteConfigModuleImpl.sharedPreferences
    }
    /**
     * Values that custom criterion keys are matched against; a criterion whose key is absent here
     * is skipped and never matches.
     */
    val criteriaValues = HashMap<String, List<String>>()

    /**
     * When not forced, the order is: in-memory cache, then the default fetch, then stored JSON
     * (only if fetchFromZennonix). When forced, the order is: forced fetch, then in-memory cache
     * and stored JSON (both only if fetchFromZennonix). Returns null when nothing is found or
     * parsing fails.
     */
    suspend fun fetchRemoteConfig(
        isForce: Boolean,
        fetchFromZennonix: Boolean
    ): Pair<
            HashMap<String, RemoteConfigParameter>,
            HashMap<String, RemoteConfigCondition>
            >? {
        if (!isForce) {
            if (remoteConfigModule.cachedConfig() != null) {
                f0_2.n()
                return remoteConfigModule.cachedConfig()
            }
            // The raw response is saved before parsing, so even an unparsable response replaces
            // the stored copy; if parsing fails, control reaches the final null without trying the
            // stored copy.
            val json = remoteConfigModule.fetchDefault()
            f0_2.n()
            if (json != null) {
                sharedPreferences.edit()
                    .putString(PREF_KEY_RC_DATA, json.toString())
                    .apply()
                val parsed = parseRemoteConfig(json)
                if (parsed != null) {
                    remoteConfigModule.cacheConfig(parsed)
                    f0_2.n()
                    return parsed
                }
            } else if (fetchFromZennonix) {
                f0_2.n()
                val stored = sharedPreferences.getString(PREF_KEY_RC_DATA, null) ?: return null
                return parseRemoteConfig(JSONObject(stored))
            }
        } else {
            // A forced result that parses is cached in memory but is not written to shared
            // preferences.
            val json = remoteConfigModule.fetchForced()
            var parsed: Pair<HashMap<String, RemoteConfigParameter>, HashMap<String, RemoteConfigCondition>>? = null
            if (json != null) {
                parsed = parseRemoteConfig(json)
                if (parsed != null) {
                    remoteConfigModule.cacheConfig(parsed)
                    f0_2.n()
                    return parsed
                }
                return parseRemoteConfig(json)
            }
            if (fetchFromZennonix) {
                if (remoteConfigModule.cachedConfig() != null) {
                    f0_2.n()
                    return remoteConfigModule.cachedConfig()
                }
                val stored = sharedPreferences.getString(PREF_KEY_RC_DATA, null) ?: return null
                f0_2.n()
                return parseRemoteConfig(JSONObject(stored))
            }
        }
        return null
    }

    /**
     * Any exception while reading keys, such as a missing array or a non-integer id, makes
     * runCatching discard the partial maps and return null.
     */
    fun parseRemoteConfig(
        remoteConfig: JSONObject
    ): Pair<
            HashMap<String, RemoteConfigParameter>,
            HashMap<String, RemoteConfigCondition>
            >? = runCatching {
        val paramsMap = HashMap<String, RemoteConfigParameter>()
        val conditionsMap = HashMap<String, RemoteConfigCondition>()
        val result = Pair(paramsMap, conditionsMap)

        // Parse all conditions
        val conditionsArray = remoteConfig.getJSONArray("all_condition")
        for (i in 0 until conditionsArray.length()) {
            val condObj = conditionsArray.getJSONObject(i)
            val condition = RemoteConfigCondition().apply {
                // The integer id becomes the map key as a string (42 becomes "42"), matching how
                // parameter conditions are keyed below.
                conditionId = condObj.getInt("conditionid").toString()
                conditionName = condObj.getString("conditionname")
                criteria = HashMap()
                condObj.getString("appliesto")
                // criterias is itself a JSON-encoded string holding an array of key/value objects,
                // so it is parsed a second time.
                val criteriaArray = JSONArray(condObj.getString("criterias"))
                for (j in 0 until criteriaArray.length()) {
                    val criteriaObj = criteriaArray.getJSONObject(j)
                    val valueList = ArrayList<String>()
                    // A value that is not a JSON array of strings is also kept as the raw string
                    try {
                        // For example, "[\"IN\",\"US\"]" gives ["IN", "US"], while "34" does not
                        // start with '[' and is kept as ["34"].
                        val valueArray = JSONArray(criteriaObj.getString("value"))
                        for (k in 0 until valueArray.length()) {
                            valueList.add(valueArray.getString(k))
                        }
                    } catch (e: Exception) {
                        valueList.add(criteriaObj.getString("value"))
                    }
                    // A repeated key within one condition overwrites the earlier value list.
                    criteria.put(criteriaObj.getString("key"), valueList)
                }
            }
            conditionsMap.put(condition.conditionId, condition)
        }

        // Parse all parameters
        val paramsArray = remoteConfig.getJSONArray("all_parameter")
        for (i in 0 until paramsArray.length()) {
            val paramObj = paramsArray.getJSONObject(i)
            // Parameters with status 3 are left out entirely, and conditions with status 3 are
            // left out of a parameter's map.
            if (paramObj.optInt("status") != 3) {
                val param = RemoteConfigParameter().apply {
                    paramId = paramObj.getInt("paramid").toString()
                    paramName = paramObj.getString("paramname")
                    defaultValue = paramObj.getString("defaultvalue")
                    conditions = HashMap()
                    val conditionsListArray =
                        paramObj.getJSONArray("conditions")
                    for (j in 0 until conditionsListArray.length()) {
                        val condObj = conditionsListArray.getJSONObject(j)
                        if (condObj.optInt("status") != 3) {
                            // Keys are condition ids as strings, mapped to the value this
                            // parameter takes when that condition matches.
                            conditions.put(
                                condObj.getInt("conditionid").toString() + "",
                                condObj.getString("value")
                            )
                        }
                    }
                }
                // Names are stored lowercased, so lookups ignore case; two names differing only in
                // case keep the later entry.
                paramsMap[param.paramName.lowercase()] = param
            }
        }
        result
    }.onFailure {
        val message = "ZennonixRemoteConfig: \n" + it.stackTraceToString()
        f0_2.n()
    }.getOrNull()

    fun launchFetch(
        paramValueMap: HashMap<String, String>,
        onComplete: ResultCallback,
        forceRefresh: Boolean,
        useCache: Boolean
    ) {
        // Runs in a new scope on the IO dispatcher; the caller returns at once and learns the
        // outcome only through onComplete.
        CoroutineScope(ioDispatcher).launch {
            val remoteConfig = fetchRemoteConfig(forceRefresh, useCache)
            if (remoteConfig != null) {
                // Values are written into the caller's map in place; a name with no parameter
                // keeps the value it arrived with, and a null config leaves every entry unchanged.
                for (paramName in paramValueMap.keys) {
                    val value = resolveParameterValue(remoteConfig, paramName) ?: continue
                    paramValueMap[paramName] = value
                }
            }
            // The callback runs on the main dispatcher whether or not a config was found.
            withContext(mainDispatcher) {
                onComplete.onResult(paramValueMap)
            }
        }
    }

    fun resolveParameterValue(
        dataPair: Pair<
                HashMap<String, RemoteConfigParameter>,
                HashMap<String, RemoteConfigCondition>
                >,
        parameterName: String
    ): String? {
        // Lowercased to match the keys stored by parseRemoteConfig, so "DarkMode" finds
        // "darkmode".
        val paramName = parameterName.lowercase()
        val parameterData = dataPair.first[paramName] ?: return null
        // Conditions and criteria are tried in HashMap iteration order; any single matching
        // criterion of any listed condition returns that condition's value, and ids missing from
        // the condition map are skipped.
        for (entry in parameterData.conditions.entries) {
            val conditionId = entry.key
            val conditionData = dataPair.second[conditionId] ?: continue
            for (criteriaEntry in conditionData.criteria.entries) {
                try {
                    when (criteriaEntry.key) {
                        "appversion" -> {
                            if (criteriaEntry.value.contains(CoroutineHelper.getAppVersion(AppContextHolder.context))) {
                                f0_2.n()
                                return entry.value
                            }
                        }
                        "devicetype" -> {
                            // Only the first listed value is used, as a substring test against the
                            // formatted device type; an empty list throws and is caught below,
                            // moving on to the next criterion.
                            if (criteriaEntry.value[0].contains(
                                    ResourceFormatter.format(CoroutineHelper.getDeviceType(AppContextHolder.context))
                                )
                            ) {
                                f0_2.n()
                                return entry.value
                            }
                        }
                        "countries" -> {
                            if (criteriaEntry.value.contains(f0_2.h())) {
                                f0_2.n()
                                return entry.value
                            }
                        }
                        "osversion" -> {
                            // Compares the SDK level as a decimal string, so API 33 matches "33".
                            if (criteriaEntry.value.contains(Build.VERSION.SDK_INT.toString())) {
                                f0_2.n()
                                return entry.value
                            }
                        }
                        else -> {
                            // Custom keys match when any listed value appears among the values
                            // defined for that key in criteriaValues.
                            val defined = criteriaValues[criteriaEntry.key] ?: continue
                            var match = false
                            for (value in criteriaEntry.value) {
                                if (defined.contains(value)) {
                                    match = true
                                    break
                                }
                            }
                            if (match) {
                                f0_2.n()
                                return entry.value
                            }
                        }
                    }
                } catch (e: Exception) {
                    val message = "ZennonixRemoteConfig: \n " + e.stackTraceToString()
                    f0_2.n()
                }
            }
        }
        // No criterion matched, so the parameter's default value is returned.
        f0_2.n()
        return parameterData.defaultValue
    }
}
