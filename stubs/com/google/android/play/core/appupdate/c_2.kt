/*
 * Stand-in (README: Stand-ins): the WMS client library's message listener, which WmsMessageListener
 * extends; N (onMessage) takes each message the server pushes.
 * Declared under the obfuscated name the code uses, with only the members it calls.
 */
package com.google.android.play.core.appupdate

open class c_2(kind: Int) {
    open fun N(message: Any?) {}

    fun onMessage(message: Any?) = N(message)
}
