/*
 * Stand-in (README: Stand-ins): a Dagger provider of the app-update manager.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package updates

interface ManagerProvider {
    fun getProvidedManager(): Any
}
