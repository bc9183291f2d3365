/*
 * Suspends until the LiveData delivers a value and resumes with it as a JSONObject or null; a
 * cancelled wait detaches the observer instead.
 */
package app.session

import androidx.lifecycle.LiveData
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun observeLiveData(liveData: LiveData<*>): Any? {
    return suspendCancellableCoroutine<Any?> { continuation ->
        val observer = JsonResultObserver(continuation, liveData, 0)
        liveData.observeForever(observer)
        continuation.invokeOnCancellation(CancellationAction(0, liveData, observer))
    }
}
