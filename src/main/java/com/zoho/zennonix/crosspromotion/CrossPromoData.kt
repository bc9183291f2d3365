package com.zoho.zennonix.crosspromotion

/** The recommended apps as they load: the load's state and, once loaded, the apps' names. */
class CrossPromoData(val state: DataState, val data: List<String>) {
    enum class DataState { RUNNING, SUCCESS, ERROR }
}
