package app.db

import app.listener.ZennonixUserProperty
import app.network.NetworkResponse2

/** The SDK's user sessions: the stored users, the current one, and their registration with the backend. */
internal interface SessionApi {
    suspend fun updateProperties(userKey: String, userValue: String?, properties: ZennonixUserProperty?)

    suspend fun loadSession(): BatchRecord?

    suspend fun isSessionExpired(): Boolean

    suspend fun refreshToken(targetFlag: Int, isPricing: Boolean): NetworkResponse2
}
