/*
 * WorkManager job that syncs stored stats. If the shared app context is not set yet, it sets it
 * and reads the app details first. It then runs the syncer on the IO dispatcher and asks for a
 * retry unless the sync returns true.
 */
package com.zoho.zennonix.core

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import app.core.AppContextHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import core.ModuleBase
import modules.ModuleUtils

internal class StatsSyncWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    private val context = context

    override suspend fun doWork(): Result {
        // Set the application context if it has not been set yet
        if (runCatching { AppContextHolder.context }.isFailure) {
            AppContextHolder.context = context
            ModuleBase.appDetails = ModuleUtils.readAppDetails(context)
        }
        val statsSyncer = AppContextHolder.statsSyncer
        return when (withContext(Dispatchers.IO) { statsSyncer.sync() }) {
            true -> Result.success()
            else -> Result.retry()
        }
    }
}
