/*
 * Stand-in (README: Stand-ins): the credential manager's result callback.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package credentials

interface RequestCallback {
    fun onRequestFailed(error: Any?)
    fun onResult(resultData: Any?)
}
