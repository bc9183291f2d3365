/*
 * Holds the state of one preview session and routes it once the web view reaches the preview
 * endpoint. handleUrl accepts only the first URL on the original host whose path holds the type's
 * segment, and it cancels the load timeout. It then branches on the type's ordinal: the first type
 * returns the original URL and its cookies to Flutter, the second replays the endpoint in the view
 * on the main thread, and the third and fourth fetch on the single-thread executor. Results and
 * errors go through runOnMain, so DeferredPresentationAction and ErrorReporter always run on the main
 * thread.
 */
package app.zennonix.flutter

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.fetch.MediaFetchTask
import app.lifecycle.DestroyTask
import app.office.OfficeReplayLambda
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.net.HttpURLConnection
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.NoWhenBranchMatchedException

/**
 * Runs one authenticated preview session for the original preview URL. PDFs resolve to the
 * original URL together with its session cookies; the other types are handed off once the
 * preview endpoint is reached. Each `logStage` milestone is built from low-cardinality fields only.
 */
class DocumentPreview(
        @JvmField
        val activity: FlutterFragmentActivity,
        @JvmField
        val originalUrl: String,
        val originalHost: String,
        @JvmField
        val type: DocumentType,
        @JvmField
        val clientMessage: String?,
        val viewport: PreviewViewport?,
        @JvmField
        val result: MethodChannel.Result,
        @JvmField
        val onClosed: DispatchFunction,
) : DefaultLifecycleObserver {
    @JvmField
    var webView: WebView? = null
    @JvmField
    var container: FrameLayout? = null
    @JvmField
    var overlay: FrameLayout? = null
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * A single thread means this session's media fetches run one at a time, in the order they were
     * submitted.
     */
    @JvmField
    val executor = Executors.newSingleThreadExecutor()
    @JvmField
    val started = AtomicBoolean(false)
    @JvmField
    val cancelled = AtomicBoolean(false)
    /**
     * Flipped from false to true once by handleUrl's compareAndSet, so only the first matching URL
     * is handled even if several arrive.
     */
    @JvmField
    val endpointReady = AtomicBoolean(false)
    @JvmField
    val cleanupRunnable = SessionRunnable(this, 1)
    @JvmField
    var finished = false
    /**
     * Scheduled with a 3000 ms delay after authorization and removed in handleUrl; if it fires
     * first, the session fails with endpoint-timeout.
     */
    @JvmField
    val timeoutRunnable = Runnable {
        reportError(this, "PREVIEW_LOAD_ERROR", "endpoint-timeout")
    }
    var startTimeMs = 0L
    @JvmField
    @Volatile var connection: HttpURLConnection? = null
    @JvmField
    @Volatile var cacheFile: File? = null
    /**
     * Counts session-fetch retries; SessionTokenCallback allows at most one.
     */
    var retryCount = 0

    override fun onDestroy(owner: LifecycleOwner) {
        runOnMain(DestroyTask(this, "activity-destroyed"))
    }

    /**
     * On the main looper the block runs before this call returns; from any other thread it is
     * posted and runs later, so it always executes on the main thread.
     */
    fun runOnMain(block: () -> Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) block()
        else handler.post { block() }
    }

    fun show() = SessionRunnable(this, 0).run()

    fun post(block: () -> Unit) = handler.post(block)

    /**
     * Ends the preview for [reason]: a reply still owed is "cancelled", and the preview is closed
     * (an office preview already presented is closed too).
     */
    fun finish(reason: String) {
        runOnMain(DeferredPresentationAction(this, mapOf("type" to "cancelled", "reason" to reason), reason, null, null))
        runOnMain(PreviewTask(this, 0))
    }

    fun logStage(
            stage: String,
            status: Int? = null,
            mimeCategory: String? = null,
            type: String? = null,
            attempt: Int? = null,
            elapsedMs: Long? = null,
            error: Exception? = null,
    ) = logStage(this, stage, status, mimeCategory, null, attempt, elapsedMs, error)

    companion object {
        /**
         * Only five image MIME types map to an extension, e.g. "image/jpeg" gives "jpg"; anything
         * else, including null or "image/svg+xml", gives null.
         */
        fun extensionForMime(mimeType: String?): String? =
                when (mimeType) {
                    "image/gif" -> "gif"
                    "image/png" -> "png"
                    "image/jpeg" -> "jpg"
                    "image/webp" -> "webp"
                    "image/bmp" -> "bmp"
                    else -> null
                }

        /**
         * Checks run in order: null gives null, then the prefixes, then the exact PDF type; e.g.
         * "image/svg+xml" gives "image" and "application/json" gives "other".
         */
        @JvmStatic
        fun mimeCategory(mimeType: String?): String? =
                when {
                    mimeType == null -> null
                    mimeType.startsWith("image/") -> "image"
                    mimeType.startsWith("text/") -> "text"
                    mimeType == "application/pdf" -> "pdf"
                    else -> "other"
                }

        @JvmStatic
        fun logStage(
                session: DocumentPreview,
                stage: String,
                status: Int? = null,
                mimeCategory: String? = null,
                endpoint: String? = null,
                attempt: Int? = null,
                elapsedMs: Long? = null,
                exception: Exception? = null,
        ) {
            // type and stage always lead, followed by the optional fields in a fixed order; only
            // an exception's class name is kept, never its message.
            val parts = mutableListOf("type=${session.type.label}", "stage=$stage")
            endpoint?.let { parts.add("endpoint=$it") }
            attempt?.let { parts.add("attempt=$it") }
            elapsedMs?.let { parts.add("elapsedMs=$it") }
            status?.let { parts.add("status=$it") }
            mimeCategory?.let { parts.add("mime=$it") }
            exception?.let { parts.add("error=${it.javaClass.simpleName}") }
            val line = parts.joinToString(" ")
        }

        @JvmStatic
        fun reportError(
                session: DocumentPreview,
                code: String,
                stage: String,
                exception: Exception? = null,
                status: Int? = null,
        ) {
            session.runOnMain(ErrorReporter(session, stage, status, null, exception, code))
        }

        fun sendResult(
                session: DocumentPreview,
                map: Map<String, String>,
                stage: String,
        ) {
            session.runOnMain(DeferredPresentationAction(session, map, stage, null, null))
        }

        /**
         * Checks run cheapest first with the compareAndSet last, so a URL rejected for
         * cancellation, host or path never uses up the one-time endpointReady flag.
         */
        fun handleUrl(session: DocumentPreview, view: WebView, url: Uri): Boolean {
            val type = session.type
            if (session.cancelled.get()) return false
            // The host comparison ignores case; a URI with no host never equals originalHost and
            // is rejected.
            if (!url.host.equals(session.originalHost, ignoreCase = true)) return false
            // pathSegments compares whole segments, so only a segment exactly equal to pathSegment
            // matches, not one that merely contains it.
            if (!url.pathSegments.contains(type.pathSegment)) return false
            if (!session.endpointReady.compareAndSet(false, true)) return false

            // The endpoint has been reached, so the load timeout must not fire after this point.
            session.handler.removeCallbacks(session.timeoutRunnable)
            logStage(session, "endpoint-ready")

            return when (type.ordinal) {
                0 -> {
                    val clientMessage = session.clientMessage
                    // A URL with no cookies gives null from CookieManager, which is sent as an
                    // empty string.
                    val cookies = CookieManager.getInstance().getCookie(session.originalUrl) ?: ""
                    logStage(session, "endpoint-ready hasCliMsg=${!clientMessage.isNullOrBlank()}")
                    // A null clientMessage is sent as "", so every value in the map is a non-null
                    // String.
                    sendResult(
                            session,
                            mapOf(
                                    "type" to "pdfUrl",
                                    "url" to session.originalUrl,
                                    "cookies" to cookies,
                                    "clientMessage" to (clientMessage ?: "")
                            ),
                            "success"
                    )
                    true
                }
                1 -> {
                    val endpoint = url.toString()
                    // Queued through runOnMain so the view is touched only on the main thread.
                    session.runOnMain(OfficeReplayLambda(session, view, endpoint))
                    true
                }
                2, 3 -> {
                    // The media fetch runs on the executor, off the main thread.
                    session.executor.execute(MediaFetchTask(1, MediaFetchTask.KIND_FETCH_ATTEMPT, session))
                    true
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
