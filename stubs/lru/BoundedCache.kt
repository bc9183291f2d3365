/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package lru

abstract class BoundedCache(@JvmField var maxSize: Int) {
    @JvmField val lock = Any()
    @JvmField var size = 0

    abstract fun trimToSize(maxSize: Int)
}
