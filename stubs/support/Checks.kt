/*
 * Stand-in (README: Stand-ins): a precondition helper and flutter_secure_storage's preference
 * migration step.
 * Declared under the name the code uses, with only the members it calls; only EncryptedKeyStore's
 * unreached roles name it (the app uses that class as the device DAO).
 */
package support

import android.content.SharedPreferences

object Checks {
    @JvmStatic
    fun check(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}

object PreferenceMigration {
    @JvmStatic
    fun migrate(preferences: SharedPreferences, source: Any?, payload: Any?, prefix: String): Unit =
        throw UnsupportedOperationException()
}
