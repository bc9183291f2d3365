/*
 * Gson-mapped push status with a numeric status and a type string.
 */
package com.zoho.accounts.zohoaccounts

import com.google.gson.annotations.SerializedName

internal data class PushStatusUpdate(
    @SerializedName("status")
    val status: Int,
    @SerializedName("type")
    val type: String
)
