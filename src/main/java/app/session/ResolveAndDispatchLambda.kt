package app.session

import app.office.ResultCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** Resolves one parameter of the remote config and hands its value (or null) to the callback on the main thread. */
internal class ResolveAndDispatchLambda(
    private val coldFetch: Boolean,
    private val fallbackWithOffline: Boolean,
    private val key: String,
    private val callback: ResultCallback,
    continuation: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val value = RemoteConfigLoader.fetchRemoteConfig(coldFetch, fallbackWithOffline)
            ?.let { RemoteConfigLoader.resolveParameterValue(it, key) }
        withContext(RemoteConfigLoader.mainDispatcher) { callback.onResult(value) }
    }
}
