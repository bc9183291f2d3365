/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it. It completes a WorkManager settable future.
 */
package futures

import androidx.work.impl.utils.futures.SettableFuture

class SettableResult {
    val future: SettableFuture<Any?> = SettableFuture.create()

    fun set(value: Any?) = future.set(value)

    fun setException(error: Throwable) = future.setException(error)
}
