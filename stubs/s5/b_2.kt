/*
 * Stand-in (README: Stand-ins): a library callback interface named by MultiHandler.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package s5

interface b_2 {
    fun b(input: u5.b_2): Any
}
