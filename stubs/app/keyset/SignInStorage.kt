/*
 * Stand-in (README: Stand-ins): the sign-in library's storage of the default account and its options, as KeysetManager names it: a preferences file guarded by a lock. Nothing that the app's jobs run reaches it.
 */
package app.keyset

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class SignInStorage private constructor(context: Context) {
    val lock: Lock = ReentrantLock()
    val preferences: SharedPreferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE)

    fun getFromStore(key: String): String? {
        lock.lock()
        try {
            return preferences.getString(key, null)
        } finally {
            lock.unlock()
        }
    }

    fun getSavedDefaultAccount(): String? = getFromStore("defaultGoogleSignInAccount")

    companion object {
        fun getInstance(context: Context) = SignInStorage(context.applicationContext)

        fun prefixedKey(prefix: String, suffix: String?) = "$prefix:$suffix"
    }
}
