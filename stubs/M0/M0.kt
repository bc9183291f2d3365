/*
 * Stand-in (README: Stand-ins): a library listener and its target, named by DispatchHandler.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package M0

interface v_2 {
    fun a(target: u_2, value: w_2, flag: Boolean)
}

interface u_2 {
    fun a(value: w_2)
    fun b()
    fun c(value: w_2)
    fun e()
    fun f(value: w_2)
}

interface w_2
