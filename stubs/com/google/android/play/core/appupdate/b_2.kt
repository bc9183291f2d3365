/*
 * Stand-in (README: Stand-ins): the in-app update library's update manager (b_2) and its
 * implementation (f_2), named by PreviewTask. Declared under the obfuscated names the code uses,
 * with only the members it calls; nothing that the app's jobs run reaches them.
 */
package com.google.android.play.core.appupdate

interface b_2

interface f_2 : b_2 {
    fun a()
}
