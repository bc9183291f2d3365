/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package callbacks

class TaggedCallback(val target: Any, val kind: Int)
