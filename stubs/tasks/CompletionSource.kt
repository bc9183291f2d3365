/*
 * Stand-in (README: Stand-ins): Play services' task completion source.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package tasks

typealias CompletionSource = com.google.android.gms.tasks.TaskCompletionSource<Any?>
