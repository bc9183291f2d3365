package com.zoho.accounts.zohoaccounts

import com.google.gson.annotations.SerializedName as b_2

/**
 * Wraps exactly one PushStatusUpdate per request.
 */
internal data class PushVerifyRequest(
    @b_2("zappspushstatus")
    val pushStatusUpdate: PushStatusUpdate
)
