package com.zoho.accounts.zohoaccounts

import y3.b_2

/**
 * Wraps exactly one PushStatusUpdate per request.
 */
internal data class PushVerifyRequest(
    @b_2("zappspushstatus")
    val pushStatusUpdate: PushStatusUpdate
)
