/*
 * Stand-in (README: Stand-ins): a library's component marker.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.base

interface Component
