/*
 * Singleton log module that hands log strings to the config store's buffer and flushes that buffer
 * on request. It reports ready only when the network is up and the stored "isLogsTrackingEnabled"
 * preference, written by setActive, is true.
 */
package com.zoho.zennonix.logger

import core.ModuleBase
import core.CoroutineHelper
import core.ModuleType
import logging.LogSink

/**
 * Implementation of the [LogSink] interface for the logger module.
 */
internal object ZennonixLoggerModuleImpl : ModuleBase(), LogSink {


    override fun getModuleType() = ModuleType.LOG

    override fun initialize() {}

    override val isReady: Boolean
        get() = configStore.value.run {
            // The preference defaults to false when it was never written, so the module stays not
            // ready until setActive(true) is called.
            networkChecker.isConnected() && preferences.getBoolean("isLogsTrackingEnabled", false)
        }

    override val delay: Long
        get() = ModuleBase.defaultDelay

    val url: Nothing?
        get() = null

    val key: Nothing?
        get() = null

    val secret: Nothing?
        get() = null

    override fun setActive(status: Boolean) {
        configStore.value.run {
            preferences.edit().putBoolean("isLogsTrackingEnabled", status).apply()
        }
    }

    override val isActive: Boolean
        get() = CoroutineHelper.getLoggerFlag().toBoolean()

    override suspend fun sendAsync(logString: String) {
        configStore.value.run {
            addLog(logString)
        }
    }

    override suspend fun flushAsync() {
        configStore.value.flushLogs()
    }

    fun clear() = Unit
}
