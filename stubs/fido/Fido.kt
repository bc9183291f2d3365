/*
 * Stand-in (README: Stand-ins): the FIDO2 client, its service proxy (interface descriptor and binder) and its parcel version.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package fido

import android.os.IBinder

abstract class FidoClient : com.google.android.gms.common.internal.a_2()

class FidoServiceProxy(@JvmField val descriptor: String, @JvmField val remote: IBinder)

object ParcelUtils {
    @JvmField var version = 0
}
