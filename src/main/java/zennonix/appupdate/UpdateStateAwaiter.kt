/*
 * Suspends until the observer registered on the LiveData resumes the coroutine, then returns its
 * result.
 */
package zennonix.appupdate

import androidx.lifecycle.LiveData
import app.session.CancellationAction
import app.session.JsonResultObserver
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun awaitUpdateState(
    liveData: LiveData<*>
): Any? =
    suspendCancellableCoroutine { continuation ->

        val observer = JsonResultObserver(
            continuation,
            liveData,
            2
        )

        // Must run on the main thread, and a value the LiveData already holds is dispatched to the
        // observer at once.
        liveData.observeForever(observer)

        continuation.invokeOnCancellation(
            CancellationAction(
                3,
                liveData,
                observer
            )
        )

    }
