/*
 * Stand-in (README: Stand-ins): an appcompat menu listener interface.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package androidx.appcompat.widget

interface o_2
