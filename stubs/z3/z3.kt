/*
 * Stand-in (README: Stand-ins): Gson internals: the allocator.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package z3

/** Allocates an instance of a type through its no-argument constructor. */
class v_2 {
    fun a(type: Class<*>): Any? = type.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()

    companion object {
        @JvmField val a = v_2()
    }
}
