/*
 * Stand-in (README: Stand-ins): the FIDO2 result callback binder (the obfuscated name shares room's package).
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package androidx.room

import android.os.Binder
import com.google.android.gms.tasks.TaskCompletionSource

class k_2(val completion: TaskCompletionSource<Any?>) : Binder()
