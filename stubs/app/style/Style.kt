/*
 * Stand-in (README: Stand-ins): a library's style and its resolver.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.style

interface Style

interface StyleResolver {
    fun resolveStyle(values: String): Style
}
