package app.stats

import org.json.JSONArray

/**
 * The auth protocol supplies client, token, entry and session; anrReport's response becomes the result.
 */
internal suspend fun StatsRepository.sendExceptions(
    list: ArrayList<Int?>,
    exceptionDetails: JSONArray,
    batchSize: Int,
    counterPairs: Int
) = authProtocol.execute(batchSize, counterPairs) { networkClient, token, statsEntry, sessionRecord ->
    anrReport(networkClient, token, statsEntry, sessionRecord, list, exceptionDetails)
}
