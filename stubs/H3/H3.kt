/*
 * Stand-in (README: Stand-ins): the handlers DispatchHandler.createHandler builds.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package H3

import android.content.Context

abstract class a_2(@JvmField val context: Context, @JvmField val config: G3.g_2)

class c_2(context: Context, config: G3.g_2) : a_2(context, config)

class d_2(context: Context, config: G3.g_2) : a_2(context, config)
