/*
 * Stand-in (README: Stand-ins): the sign-in SDK's insets helper; hands the insets back unchanged.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package com.zoho.accounts.zohoaccounts.utils

import android.view.View
import androidx.core.view.WindowInsetsCompat

fun a(listeners: List<*>, view: View, insets: WindowInsetsCompat): WindowInsetsCompat = insets
