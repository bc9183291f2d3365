package app.stats

import org.json.JSONArray

/**
 * The auth protocol supplies client, token, device info and user; anrReport's response becomes the result.
 */
internal suspend fun StatsRepository.sendExceptions(
    list: ArrayList<Int?>,
    exceptionDetails: JSONArray,
    deviceRowId: Int,
    userRowId: Int
) = authProtocol.execute(deviceRowId, userRowId) { networkClient, token, deviceInfo, user ->
    anrReport(networkClient, token, deviceInfo, user, list, exceptionDetails)
}
