/*
 * Reports an authentication outcome to Flutter as the string "allow" or "cancelled", and answers
 * the channel at most once.
 */
package app.zennonix.flutter

import auth.AuthListener
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

class AuthResultCallback(
    private val finished: AtomicBoolean,
    private val result: MethodChannel.Result
) : AuthListener {
    override fun onAuthenticationFailure(code: Int, message: String) {
        // The failure code and message are dropped, and a flag already set by an earlier reply
        // makes this return.
        if (!finished.compareAndSet(false, true)) return
        result.success("cancelled")
    }

    override fun onAuthenticationSuccess() {
        if (!finished.compareAndSet(false, true)) return
        result.success("allow")
    }
}
