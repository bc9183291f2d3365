/*
 * Stand-in (README: Stand-ins): androidx.sqlite's open helper, its configuration and factory, and the framework helper.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.db

import android.content.Context

interface OpenHelper

class OpenHelperConfiguration(val context: Context, val name: String?, val callback: Any?, val noBackupDirectory: Boolean)

interface OpenHelperFactory {
    fun createConfig(configuration: OpenHelperConfiguration): OpenHelper
}
