/*
 * Stand-in (README: Stand-ins): the crypto library's shaded protobuf: the empty extension registry.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package com.google.crypto.tink.shaded.protobuf

object o_2 {
    @JvmStatic fun a(): Any? = null
}
