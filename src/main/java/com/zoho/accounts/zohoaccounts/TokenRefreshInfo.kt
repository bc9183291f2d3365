/*
 * Pairs a zuid with a refresh reason and last refresh time, defaulting zero.
 */
package com.zoho.accounts.zohoaccounts

internal data class TokenRefreshInfo(
    val zuid: String,
    val tokenRefreshReason: String,
    val lastTokenRefreshTime: Long = 0
)
