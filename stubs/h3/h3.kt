/*
 * Stand-in (README: Stand-ins): the crypto library's key classes read by DispatchHandler, and the envelope AEAD.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package h3

import E5.h_2.Material

abstract class e_2(
    @JvmField val f: Parameters, @JvmField val g: Material, @JvmField val h: Material, @JvmField val i: w3.a_2
) : E5.h_2() {
    class Parameters(@JvmField val c: Int, @JvmField val d: Int, @JvmField val f: Any?)
}

abstract class k_2(@JvmField val f: Parameters, @JvmField val g: Material, @JvmField val h: w3.a_2) : E5.h_2() {
    class Parameters(@JvmField val b: Int, @JvmField val c: Int)
}

abstract class n_2(@JvmField val f: k_2.Parameters, @JvmField val g: Material, @JvmField val h: w3.a_2) : E5.h_2()

abstract class q_2(@JvmField val g: Material, @JvmField val h: w3.a_2) : E5.h_2()

abstract class t_2(@JvmField val g: Material, @JvmField val h: w3.a_2) : E5.h_2()

abstract class z_2(@JvmField val f: Parameters, @JvmField val g: w3.a_2) : E5.h_2() {
    class Parameters(@JvmField val a: String)
}

abstract class D_2(@JvmField val f: Parameters, @JvmField val g: w3.a_2) : E5.h_2() {
    class Parameters(@JvmField val b: String, @JvmField val d: Any?)
}

class x_2(@JvmField val template: Any?, @JvmField val remote: Any?)
