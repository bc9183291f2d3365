/*
 * Stand-in (README: Stand-ins): Dagger's providers.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package inject

interface InstanceFactory {
    fun get(): Any
}

interface ServiceFactory {
    fun get(): Any
}
