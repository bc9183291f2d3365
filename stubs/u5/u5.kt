/*
 * Stand-in (README: Stand-ins): two library types named by MultiHandler.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package u5

interface b_2

interface c_2
