/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package common

import android.content.Context

class ContextHolder(val context: Context)
