/*
 * Stand-in (README: Stand-ins): the app-update manager under its obfuscated name.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package com.google.android.play.core.appupdate

typealias f_2 = AppUpdateManager
