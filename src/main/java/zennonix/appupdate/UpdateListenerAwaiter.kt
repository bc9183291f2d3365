/*
 * Suspends the caller until the observer attached to the given LiveData resumes it, and returns
 * that observer's result.
 */
package zennonix.appupdate

import androidx.lifecycle.LiveData
import app.session.CancellationAction
import app.session.JsonResultObserver
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * observeForever must be called on the main thread, and a value already set on the LiveData
 * reaches the observer right after it registers.
 */
internal suspend fun awaitUpdateListener(
    liveData: LiveData<*>
): Any? =
    suspendCancellableCoroutine { continuation ->

        val observer = JsonResultObserver(
            continuation,
            liveData,
            1
        )

        // Register the observer
        liveData.observeForever(observer)

        // Runs CancellationAction when the coroutine is cancelled
        continuation. invokeOnCancellation(
            CancellationAction(
                2,
                liveData,
                observer
            )
        )

    }
