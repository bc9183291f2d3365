/*
 * Stand-in (README: Stand-ins): a configuration type named by DispatchHandler.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package G3

abstract class g_2
