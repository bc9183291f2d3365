/*
 * Runs a request to the SDK backend for a stored stat: it loads the device row and the user row
 * the stat names, gets the device's token and runs the request block with the network client. A
 * token the backend no longer accepts is refreshed once.
 */
package app.auth

import app.core.AppDatabase
import app.core.withDatabase
import app.db.BatchRecord
import app.db.UserInfoByRowIdQuery
import app.deviceinfo.ZennonixDeviceInfo
import app.deviceinfo.loadDeviceInfoByRowId
import app.jwt.JwtManager
import app.network.FailureReason
import app.network.NetworkClient
import app.network.NetworkResponse

class AuthProtocol(private val network: NetworkClient, private val database: AppDatabase, private val jwtManager: JwtManager) {

    suspend fun execute(
        deviceRowId: Int,
        userRowId: Int,
        block: suspend (NetworkClient, String, ZennonixDeviceInfo, BatchRecord?) -> NetworkResponse?
    ): NetworkResponse {
        val device = withDatabase(database) { loadDeviceInfoByRowId(it, deviceRowId) } as ZennonixDeviceInfo?
        val user = if (userRowId == -1) null else withDatabase(database, UserInfoByRowIdQuery(userRowId))
        var response = NetworkResponse(null).apply { failureReason = FailureReason.UNKNOWN_FAILURE }
        if (device == null || device.deviceId.isEmpty()) return response
        for (force in listOf(false, true)) {
            val token = jwtManager.token(device, force) ?: return response
            response = block(network, token, device, user) ?: response
            if (response.failureReason != FailureReason.SESSION_TOKEN_EXPIRED) break
        }
        return response
    }
}
