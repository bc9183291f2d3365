/*
 * Stand-in (README: Stand-ins): a handler DispatchHandler.createHandler builds.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package I4

import android.content.Context

class StatsDatabase(context: Context, config: G3.g_2) : H3.a_2(context, config)
