/*
 * Stand-in (README: Stand-ins) for the sign-in SDK's answer to checkAndLogout: the user is kept
 * with a valid token, or logged out.
 */
package com.zoho.accounts.zohoaccounts.utils

import com.zoho.accounts.zohoaccounts.IAMToken

interface CheckAndLogoutCallBack {
    fun retainUser(token: IAMToken)
    fun logoutUser()
}
