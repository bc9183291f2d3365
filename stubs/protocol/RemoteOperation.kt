/*
 * Stand-in (README: Stand-ins): Play services' remote call.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package protocol

interface RemoteOperation {
    fun accept(target: Any?, completion: Any?)
}
