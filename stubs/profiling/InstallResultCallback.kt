/*
 * Stand-in (README: Stand-ins): the profile installer's result callback.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package profiling

interface InstallResultCallback {
    fun setResult(resultCode: Int, data: Any?)
}
