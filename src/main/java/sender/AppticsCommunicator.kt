/*
 * Sends feedback to the SDK backend: the feedback's JSON, its account fields and log texts, and
 * its attachments (Base64), gzipped, with the device's token.
 */
package sender

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.work.ListenableWorker
import app.core.AppContextHolder
import app.core.AppDatabase
import app.network.FailureReason
import app.network.NetworkResponse
import app.network.RequestBuilder
import core.CoroutineHelper
import daos.FeedbackEntity
import org.json.JSONArray
import org.json.JSONObject

interface FeedbackSender

/**
 * Reads attachment bytes through the context's content resolver, and reads and deletes the
 * feedback and attachment rows of database; sendStoredFeedback runs upload and then delete.
 */
class AppticsCommunicator(private val context: Context, private val database: AppDatabase) : FeedbackSender {

    suspend fun upload(feedback: FeedbackEntity, files: List<String>): NetworkResponse {
        // With no stored device no request is made, and the response carries UNKNOWN_FAILURE,
        // which sendStoredFeedback turns into failure rather than retry.
        val deviceRowId = AppContextHolder.getDeviceManager().getDevice()?.rowId
            ?: return NetworkResponse(null).apply { failureReason = FailureReason.UNKNOWN_FAILURE }
        return AppContextHolder.authProtocol.execute(deviceRowId, -1) { network, token, device, _ ->
            val attachments = JSONArray(files.map { file ->
                val uri = Uri.parse(file)
                // Each file is read whole into memory and its stream is closed by use; a URI for
                // which the resolver gives no stream throws out of upload.
                val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                // NO_WRAP keeps the Base64 text on one line; a URI without a path segment gives a
                // null name, and JSONObject.put with a null value leaves the key out.
                JSONObject().put("name", uri.lastPathSegment).put("data", Base64.encodeToString(bytes, Base64.NO_WRAP))
            })
            // feedInfoJson is parsed so that it nests as an object; a null userMail or other null
            // field is left out of the body the same way, which is why a guest's feedback has no
            // usermail.
            val body = JSONObject().put("feedinfo", JSONObject(feedback.feedInfoJson)).put("usermail", feedback.userMail)
                .put("accountname", feedback.accountName).put("guestmail", feedback.guestMail)
                .put("systemlogs", feedback.systemLogs).put("diagnosticlogs", feedback.diagnosticLogs)
                .put("attachments", attachments)
            network.execute(RequestBuilder("/sdk/v1/${CoroutineHelper.portalId()}/${CoroutineHelper.projectId()}/feedback/add").apply {
                headers = mapOf("Authorization" to "Bearer $token", "mapid" to device.zennonixMapId, "apid" to device.zennonixApid,
                    "Content-Encoding" to "application/gzip")
                queryParams = mapOf("deviceid" to device.deviceId, "appversionid" to device.zennonixAppVersionId)
                setBody(CoroutineHelper.compressPayload(context, body.toString()))
            }.build())
        }
    }

    /**
     * Removes the attachment rows before the feedback row; the trailing Unit makes the block, and
     * so delete, return Unit rather than the DAO's count.
     */
    suspend fun delete(rowId: Int) = database.withTransaction {
        getAttachmentDao().deleteByFeedbackRowId(rowId)
        getFeedbackDao().delete(rowId)
        Unit
    }

    /**
     * Sends a stored feedback and drops it once the backend took it. Offline: retried later; a
     * missing row or a refusal: given up (the row stays).
     */
    suspend fun sendStoredFeedback(rowId: Int): ListenableWorker.Result {
        val feedback = database.zennonixDB.getFeedbackDao().get(rowId) ?: return ListenableWorker.Result.failure()
        val response = upload(feedback, database.zennonixDB.getAttachmentDao().getByFeedbackRowId(rowId))
        return when {
            response.isSuccess -> {
                delete(rowId)
                ListenableWorker.Result.success()
            }
            // Only UNKNOWN_HOST asks WorkManager to retry; every other failure reason ends the
            // work, including the missing-device case in upload.
            response.failureReason == FailureReason.UNKNOWN_HOST -> ListenableWorker.Result.retry()
            else -> ListenableWorker.Result.failure()
        }
    }
}
