/*
 * Saves one feedback entry, then tries to schedule its upload with WorkManager, and sends it at
 * once if that fails. The save runs on the IO dispatcher, and its row id goes into the work input
 * and, after a direct send, to the sent callback. onResult gets true when the work is queued or
 * the direct send succeeds, and false when the send returns a WmsError.
 */
package app.feedback.shake

import androidx.lifecycle.f0_2

import core.ModuleBase
import app.feedback.data.FeedbackProviderImpl
import app.feedback.data.OnFeedbackSentLambda
import app.feedback.data.SaveFeedbackLambda
import app.feedback.data.SendFeedbackLambda
import app.feedback.data.WmsError
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.zoho.zennonix.feedback.SendFeedbackWorker

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.jvm.internal.Ref

import org.json.JSONObject

internal class SendFeedbackTask(
    private val feedInfo: JSONObject,
    private val userMail: String?,
    private val accountName: String?,
    private val guestMail: String?,
    private val systemLogs: Ref.ObjectRef<StringBuilder>,
    private val diagnosticLogs: Ref.ObjectRef<StringBuilder>,
    private val attachments: ArrayList<*>,
    private val onResult: (Boolean) -> Unit,
) {
    suspend fun run() {
        // The provider must be a FeedbackProviderImpl; the cast throws otherwise.
        val saveProvider = FeedbackHelper.module.getLazyProvider() as FeedbackProviderImpl
        val rowId = withContext(
            Dispatchers.IO,
            SaveFeedbackLambda(
                saveProvider, feedInfo.toString(), userMail, accountName, guestMail,
                systemLogs.element, diagnosticLogs.element, attachments, null
            )
        )
        // Kept on FeedbackHelper and read back once into feedbackRowId, which both the worker input
        // and the after-send callback use.
        FeedbackHelper.savedRowId = rowId.toInt()

        ModuleBase.activityListeners
        f0_2.n()
        val feedbackRowId = FeedbackHelper.savedRowId
        // Stays false if building or enqueuing the request throws one of the two caught types,
        // which selects the direct send below.
        var workAdded = false
        try {
            val inputValues = HashMap<String, Any>()
            // The worker input carries only the row id under rowIdKey, not the feedback text or
            // attachments.
            inputValues[FeedbackHelper.rowIdKey] = feedbackRowId
            val workData = Data(inputValues)
            Data.toByteArrayInternal(workData)
            // The upload waits for a connected network and a battery that is not low, and starts
            // no sooner than 30 minutes after it is enqueued.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()
            val requestBuilder = OneTimeWorkRequest.Builder(SendFeedbackWorker::class.java)
            requestBuilder.setInputData(workData)
            requestBuilder.setConstraints(constraints)
            requestBuilder.setInitialDelay(30L, TimeUnit.MINUTES)
            val workRequest = requestBuilder.build()
            WorkManager.getInstance(FeedbackHelper.module.getContext()).enqueue(workRequest)
            f0_2.n()
            workAdded = true
        } catch (error: Error) {
            ModuleBase.activityListeners
            f0_2.n()
            val message = "ZennonixFeedback:\n" + error.stackTraceToString()
            f0_2.n()
        } catch (error: IllegalStateException) {
            ModuleBase.activityListeners
            f0_2.n()
            val message = "ZennonixFeedback:\n" + error.stackTraceToString()
            f0_2.n()
        }

        if (workAdded) {
            onResult(true)
            return
        }

        // The work could not be scheduled, so the feedback is sent right away.
        val sendProvider = FeedbackHelper.module.getLazyProvider() as FeedbackProviderImpl
        // The direct send passes the same arguments as the save, again on the IO dispatcher.
        val result = withContext(
            Dispatchers.IO,
            SendFeedbackLambda(
                sendProvider, feedInfo.toString(), userMail, accountName, guestMail,
                systemLogs.element, diagnosticLogs.element, attachments, null
            )
        )
        if (result is WmsError) {
            ModuleBase.activityListeners
            f0_2.n()
            val message = "ZennonixFeedback - $result"
            f0_2.n()
            onResult(false)
        } else {
            ModuleBase.activityListeners
            f0_2.n()
            onResult(true)
            // onResult(true) fires before the sent callback is launched, and that callback runs in
            // the provider's own coroutine context without being awaited.
            val sentProvider = FeedbackHelper.module.getLazyProvider() as FeedbackProviderImpl
            CoroutineScope(sentProvider.coroutineContext).launch(
                block = OnFeedbackSentLambda(sentProvider, feedbackRowId, null)
            )
        }
    }
}
