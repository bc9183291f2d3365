/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it. ApiAvailability is Play services' GoogleApiAvailability.
 */
package common

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability

object ApiAvailability {
    val instance: GoogleApiAvailability get() = GoogleApiAvailability.getInstance()
}

class ContextHolder(val context: Context)
