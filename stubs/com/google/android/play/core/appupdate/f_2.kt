/*
 * Stand-in (README: Stand-ins): the in-app update library's update manager implementation, named
 * by PreviewTask (Java, so a class, not an alias) and MultiTypeHandler. Declared under the
 * obfuscated name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package com.google.android.play.core.appupdate

interface f_2 : b_2 {
    fun a()
}
