/*
 * Stand-in (README: Stand-ins): Play Integrity's manager (c_2) over its service (g_2).
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package com.google.android.play.core.integrity

class g_2

class c_2(val service: g_2)
