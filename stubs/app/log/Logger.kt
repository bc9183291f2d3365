/*
 * Stand-in (README: Stand-ins): a native-library loader's logger.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.log

interface Logger {
    fun log(format: String, vararg args: Any?)
}
