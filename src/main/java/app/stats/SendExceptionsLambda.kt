package app.stats

import org.json.JSONArray

/**
 * runWithAuth supplies client, token, entry and session; anrReport's response becomes the result.
 */
internal suspend fun StatsManager.sendExceptions(
    list: ArrayList<Any>,
    exceptionDetails: JSONArray,
    batchSize: Int,
    counterPairs: Int
) = syncRunner.runWithAuth(batchSize, counterPairs, { networkClient, token, statsEntry, sessionRecord ->
    anrReport(networkClient, token, statsEntry, sessionRecord, list, exceptionDetails)
})
