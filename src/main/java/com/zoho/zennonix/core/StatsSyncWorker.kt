package com.zoho.zennonix.core

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.core.AppContextHolder as Dependencies

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import core.ModuleBase as BaseModule
import modules.ModuleUtils

internal class StatsSyncWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    private val context = context

    /**
     * The worker can run before the SDK has initialised in this process. The context and app
     * details are filled in first so the syncer has them.
     */
    override suspend fun doWork(): Result {
        // Set the application context if it has not been set yet
        if (runCatching { Dependencies.context }.isFailure) {
            Dependencies.context = context
            BaseModule.appDetails = ModuleUtils.readAppDetails(context)
        }
        val statsSyncer = Dependencies.statsSyncer
        // sync() runs on the IO dispatcher; any result but true returns retry, so WorkManager
        // schedules the work again.
        return when (withContext(Dispatchers.IO) { statsSyncer.sync() }) {
            true -> Result.success()
            else -> Result.retry()
        }
    }
}
