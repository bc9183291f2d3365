package app.session

import org.json.JSONObject

/** The remote-config module as the loader uses it: the parsed config kept in memory, and the fetches. */
internal interface RemoteConfigModule {
    fun cachedConfig(): Pair<HashMap<String, RemoteConfigParameter>, HashMap<String, RemoteConfigCondition>>?

    fun cacheConfig(config: Pair<HashMap<String, RemoteConfigParameter>, HashMap<String, RemoteConfigCondition>>?)

    suspend fun fetchDefault(): JSONObject?

    suspend fun fetchForced(): JSONObject?
}
