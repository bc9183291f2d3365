/*
 * Cancellation handler taking an optional cause: kind 1 cancels a CancellationSignal (owner) and a
 * Job (target), while any other kind removes a JsonResultObserver (target) from a LiveData
 * (owner). Mismatched types throw ClassCastException.
 */
package app.session

import android.os.CancellationSignal
import androidx.lifecycle.LiveData
import kotlinx.coroutines.Job

class CancellationAction(
    private val kind: Int,
    private val owner: Any?,
    private val target: Any?,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        when (kind) {
            1 -> {
                val signal = owner as CancellationSignal
                val job = target as Job
                signal.cancel()
                job.cancel()
            }
            else -> {
                val liveData = owner as LiveData<*>
                liveData.removeObserver(target as JsonResultObserver)
            }
        }
    }
}
