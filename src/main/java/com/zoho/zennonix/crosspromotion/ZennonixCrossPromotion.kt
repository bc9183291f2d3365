package com.zoho.zennonix.crosspromotion

import core.ModuleBase
import core.ModuleType
import globals.AppticsGlobals
import app.engagement.ModuleStateHolder

/**
 * Module with no config, stats or logger. It exposes the shared cross-promotion data to the
 * activity.
 */
object ZennonixCrossPromotion : ModuleBase(){

    @JvmField
    val promoLiveData = AppticsGlobals.dataHolder.crossPromoLiveData

    @JvmField
    val moduleStateHolder: ModuleStateHolder = moduleState.value

    override val trackerType = ModuleType.CROSS_PROMOTION

    override val config: Nothing? get() = null

    override val unsupportedStats: Nothing? get() = null

    override val unsupportedLogger: Nothing? get() = null

    /**
     * This module has no ANR reporting.
     */
    override fun reportPreviousAnr() {  }//Do nothing
}
