/*
 * Stand-in (README: Stand-ins): androidx.sqlite's framework open helper.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.db.framework

import android.content.Context
import app.db.OpenHelper

class DatabaseOpenHelper(val context: Context, val name: String?, val callback: Any?, val noBackupDirectory: Boolean) : OpenHelper
