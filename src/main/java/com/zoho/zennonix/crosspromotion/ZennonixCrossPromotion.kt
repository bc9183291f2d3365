/*
 * A module with no startup work. promoLiveData carries the CrossPromoData that
 * ZennonixCrossPromotionActivity observes. moduleStateHolder reads engagementManagerLazy as soon
 * as this object is first touched.
 */
package com.zoho.zennonix.crosspromotion

import core.ModuleBase
import core.ModuleType
import androidx.lifecycle.MutableLiveData
import app.engagement.EngagementRepository

object ZennonixCrossPromotion : ModuleBase(){

    @JvmField
    val promoLiveData = MutableLiveData<CrossPromoData?>()

    @JvmField
    val moduleStateHolder: EngagementRepository = engagementManagerLazy.value

    override fun getModuleType() = ModuleType.CROSSPROMOTION

    val config: Nothing? get() = null

    val unsupportedStats: Nothing? get() = null

    val unsupportedLogger: Nothing? get() = null

    /**
     * This module has nothing to start.
     */
    override fun initialize() {  }//Do nothing
}
