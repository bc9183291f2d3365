package app.db

import app.listener.ZennonixUserProperty
import app.network.NetworkResponse

/** The SDK's user sessions: the stored users, the current one, and their registration with the backend. */
internal interface SessionApi {
    suspend fun updateProperties(userKey: String, userValue: String?, properties: ZennonixUserProperty?)

    suspend fun loadSession(): BatchRecord?

    suspend fun isSessionExpired(): Boolean

    suspend fun refreshToken(userRowId: Int, userChanged: Boolean): NetworkResponse
}
