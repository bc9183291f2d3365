package com.zoho.accounts.zohoaccounts

import com.google.gson.annotations.SerializedName as b_2

/**
 * Carried inside PushVerifyRequest; status and type are not range-checked here.
 */
internal data class PushStatusUpdate(
    @b_2("status")
    val status: Int,
    @b_2("type")
    val type: String
)
