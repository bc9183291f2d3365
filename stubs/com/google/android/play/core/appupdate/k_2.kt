/*
 * Stand-in (README: Stand-ins): the in-app update library's internals that KeysetManager's provider role builds (k_2 from a context and an l_2). Declared under the obfuscated names the code uses; nothing that the app's jobs run reaches them.
 */
package com.google.android.play.core.appupdate

import android.content.Context

class l_2

class k_2(val context: Context, val dependency: l_2)
