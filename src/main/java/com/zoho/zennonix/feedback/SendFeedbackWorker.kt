/*
 * Runs as a WorkManager coroutine job that sends one stored feedback entry: it reads the row id
 * from the work input data, passes it to the module's sender, and returns that sender's result as
 * the work result.
 */
package com.zoho.zennonix.feedback

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.core.AppContextHolder
import app.feedback.shake.FeedbackHelper
import sender.AppticsCommunicator
import sender.FeedbackSender

class SendFeedbackWorker(context: Context, val workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * Construction throws ClassCastException if the module's sender is not an AppticsCommunicator.
     * The context is stored only when reading AppContextHolder.context throws, so a context that
     * is already set is kept.
     */
    init {
        // The module's sender must be an AppticsCommunicator
        FeedbackHelper.module.getSource() as AppticsCommunicator
        if (runCatching { AppContextHolder.context }.isFailure) {
            AppContextHolder.context = context
        }
    }

    val lazyModule: Lazy<FeedbackSender> = lazy { FeedbackHelper.module.getSource() }
    override suspend fun doWork(): Result {
        // A missing or non-Int value falls back to -1.
        val rowID = workerParams.inputData.keyValueMap[FeedbackHelper.rowIdKey] as? Int ?: -1
        return (lazyModule.value as AppticsCommunicator).sendStoredFeedback(
            rowID
        )
    }
}
