/*
 * The feedback module's data steps: save a feedback with its attachments, send one at once, and
 * drop a sent one; each is a block the send task runs on a coroutine dispatcher.
 */
package app.feedback.data

import app.core.AppDatabase
import app.network.NetworkResponse
import daos.FeedbackEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import sender.AppticsCommunicator
import kotlin.coroutines.CoroutineContext

interface FeedbackProvider

class FeedbackProviderImpl(val database: AppDatabase, val sender: AppticsCommunicator) : FeedbackProvider {
    val coroutineContext: CoroutineContext = Dispatchers.IO
}

/** The answer to a direct send; a WmsError when the backend did not take it. */
open class WmsResult(val response: NetworkResponse)

class WmsError(response: NetworkResponse) : WmsResult(response) {
    override fun toString() = "WmsError(${response.failureReason})"
}

/** Stores the feedback row and one attachment row per file, in one transaction; gives the feedback's row id. */
class SaveFeedbackLambda(
    private val provider: FeedbackProviderImpl, private val feedInfo: String, private val userMail: String?,
    private val accountName: String?, private val guestMail: String?, private val systemLogs: StringBuilder?,
    private val diagnosticLogs: StringBuilder?, private val attachments: ArrayList<*>, continuation: Any?
) : suspend (CoroutineScope) -> Number {
    override suspend fun invoke(scope: CoroutineScope): Number = provider.database.withTransaction {
        val entity = FeedbackEntity(0, feedInfo, userMail, accountName, guestMail, systemLogs?.toString(), diagnosticLogs?.toString())
        val rowId = getFeedbackDao().insert(entity).toInt()
        attachments.forEach { getAttachmentDao().insert(rowId, it.toString()) }
        rowId
    }
}

/** Sends the feedback without storing it. */
class SendFeedbackLambda(
    private val provider: FeedbackProviderImpl, private val feedInfo: String, private val userMail: String?,
    private val accountName: String?, private val guestMail: String?, private val systemLogs: StringBuilder?,
    private val diagnosticLogs: StringBuilder?, private val attachments: ArrayList<*>, continuation: Any?
) : suspend (CoroutineScope) -> WmsResult {
    override suspend fun invoke(scope: CoroutineScope): WmsResult {
        val entity = FeedbackEntity(0, feedInfo, userMail, accountName, guestMail, systemLogs?.toString(), diagnosticLogs?.toString())
        val response = provider.sender.upload(entity, attachments.map { it.toString() })
        return if (response.isSuccess) WmsResult(response) else WmsError(response)
    }
}

/** Drops a sent feedback's rows. */
class OnFeedbackSentLambda(private val provider: FeedbackProviderImpl, private val rowId: Int, continuation: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = provider.sender.delete(rowId)
}
