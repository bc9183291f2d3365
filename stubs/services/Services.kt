/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package services

interface InstanceProvider {
    fun get(): Any
}

class RequestQueue {
    val lock = Any()
    val listeners = HashSet<Any>()
}
