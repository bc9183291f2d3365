/*
 * Stand-in (README: Stand-ins): a library's pair holder.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.holder

class ValueHolder(val kind: Int) {
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
}
