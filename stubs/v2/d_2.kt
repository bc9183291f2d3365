/*
 * Stand-in (README: Stand-ins): Play services Tasks' success listener under its obfuscated name.
 * Declared under the obfuscated name the code uses, with only the members it calls; nothing
 * that the app's jobs run reaches it.
 */
package v2

typealias d_2 = com.google.android.gms.tasks.OnSuccessListener<Any?>
