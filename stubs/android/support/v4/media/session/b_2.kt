/*
 * Stand-in (README: Stand-ins): a library class named by DispatchHandler (X serializes key
 * parameters) and the WMS client library's connection callback, which WmsCallback extends: F tells
 * whether the app is in the background, K is called when the server accepts the connection (with
 * the user name it gives), onDisconnect when the connection ends.
 * Declared under the obfuscated name the code uses, with only the members it calls.
 */
package android.support.v4.media.session

open class b_2() {
    constructor(kind: Int) : this()

    open fun F(): Boolean = false

    open fun K(uname: String?) {}

    open fun onDisconnect(userTriggered: Boolean) {}

    companion object {
        @JvmStatic fun X(parameters: Any?): ByteArray = parameters.toString().toByteArray()
    }
}
