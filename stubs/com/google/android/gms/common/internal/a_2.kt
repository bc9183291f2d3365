/*
 * Stand-in (README: Stand-ins): Play services' base client; q gives its service.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package com.google.android.gms.common.internal

abstract class a_2 {
    abstract fun q(): Any
}
