/*
 * Runs one background step for a document preview, chosen by kind: it either forwards arg to a
 * TaskHandler or performs one HTTP download attempt for a DocumentPreview session. A fetch opens a
 * GET connection with the page's cookies and a client-message header, logs each stage, and checks
 * the status. Images are streamed into a cache file and text is read into memory, and either
 * result is posted to the main thread as a DeferredPresentationAction. On failure, an image that
 * timed out is retried on the session's executor, and other errors are reported through
 * ErrorReporter. The session's cancelled flag, connection and cacheFile are read and written
 * across these steps.
 */
package app.fetch

import android.os.SystemClock
import android.webkit.CookieManager
import app.zennonix.flutter.DeferredPresentationAction
import app.zennonix.flutter.DocumentPreview
import app.zennonix.flutter.DocumentType
import app.zennonix.flutter.ErrorReporter
import app.zennonix.flutter.PreviewException
import app.zennonix.flutter.WakeLockException
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.UUID

/**
 * Runnable whose meaning of arg depends on kind: the attempt number for a fetch, or the value
 * passed to handle otherwise.
 */
class MediaFetchTask(
    val arg: Int,
    val kind: Int,
    val target: Any,
) : Runnable {

    /**
     * The target is cast according to kind, so a target of the wrong type makes run throw
     * ClassCastException.
     */
    override fun run() {
        when (kind) {
            KIND_TASK_HANDLE -> (target as TaskHandler).handle(arg)
            KIND_FETCH_ATTEMPT -> fetchAttempt(target as DocumentPreview, arg)
        }
    }

    /**
     * Only attempts numbered below 2 can be retried, so an attempt started at 1 gets at most one
     * timeout retry, while one started at 0 gets two.
     */
    private fun fetchAttempt(session: DocumentPreview, attempt: Int) {
        val attemptStartedAt = SystemClock.elapsedRealtime()
        var tempFile: File? = null
        try {
            // A session cancelled before this task runs opens no connection; the finally block
            // still runs.
            if (session.cancelled.get()) return
            session.logStage("fetch-start", type = session.type.tag, attempt = attempt, elapsedMs = 0L)
            val connection = (URL(session.originalUrl).openConnection() as HttpURLConnection).also {
                // The connection is kept on the session so the finally block can disconnect it on
                // every exit path.
                session.connection = it
                it.instanceFollowRedirects = true
                it.connectTimeout = 15_000
                it.readTimeout = 30_000
                it.requestMethod = "GET"
                // Cookies come from the WebView cookie store for the same URL; a null or blank
                // cookie string sends no Cookie header.
                CookieManager.getInstance().getCookie(session.originalUrl)
                    ?.takeIf { cookie -> cookie.isNotBlank() }
                    ?.let { cookie -> it.setRequestProperty("Cookie", cookie) }
                // The header is always sent, with an empty value when clientMessage is null.
                it.setRequestProperty("x-cli-msg", session.clientMessage.orEmpty())
            }
            // Reading responseCode performs the request, so connect and read timeouts are thrown
            // here and handled in the catch block.
            val status = connection.responseCode
            // Parameters are dropped and the type is lower-cased, so "Text/HTML; charset=UTF-8"
            // becomes "text/html"; a missing Content-Type gives null.
            val mimeType = connection.contentType?.substringBefore(';')
                ?.trim()
                ?.lowercase(Locale.ROOT)
            session.logStage(
                "headers-received",
                type = session.type.tag,
                attempt = attempt,
                status = status,
                mimeCategory = DocumentPreview.mimeCategory(mimeType),
                elapsedMs = SystemClock.elapsedRealtime() - attemptStartedAt,
            )
            // A status outside 2xx carries the status and MIME type in a PreviewException, which
            // the catch block turns into the reported code and detail.
            if (status !in 200..299) {
                throw PreviewException(status, mimeType)
            }
            when (session.type) {
                DocumentType.IMAGE -> {
                    // Images are streamed into a uniquely named file in the cache directory.
                    val suffix = DocumentPreview.extensionForMime(mimeType)
                        ?: throw WakeLockException(DocumentPreview.mimeCategory(mimeType))
                    tempFile = File(session.activity.cacheDir, "preview_${UUID.randomUUID()}.$suffix").also {
                        // The file is recorded on the session while it is being written; success
                        // and failure both clear the field afterwards.
                        session.cacheFile = it
                    }
                    session.logStage(
                        "body-start",
                        type = session.type.tag,
                        attempt = attempt,
                        elapsedMs = SystemClock.elapsedRealtime() - attemptStartedAt,
                    )
                    connection.inputStream.use { input ->
                        tempFile.outputStream().use { output -> input.copyTo(output) }
                    }
                    session.logStage(
                        "body-complete",
                        type = session.type.tag,
                        attempt = attempt,
                        elapsedMs = SystemClock.elapsedRealtime() - attemptStartedAt,
                    )
                    // If the preview was cancelled during the download, the finished file is
                    // deleted and no result is posted.
                    if (session.cancelled.get()) {
                        tempFile.delete()
                        return
                    }
                    // Clearing cacheFile passes the file to the presentation action, so the catch
                    // path no longer deletes it.
                    session.cacheFile = null
                    session.runOnMain(DeferredPresentationAction(
                        session,
                        mapOf(
                            "type" to "localFile",
                            "path" to tempFile.absolutePath,
                        ),
                        "success",
                        status,
                        mimeType,
                    ))
                }

                // For these types only the status and headers are checked; the body is never read.
                DocumentType.PDF,
                DocumentType.OFFICE -> return

                DocumentType.TEXT -> {
                    session.logStage(
                        "body-start",
                        type = session.type.tag,
                        attempt = attempt,
                        elapsedMs = SystemClock.elapsedRealtime() - attemptStartedAt,
                    )
                    // The whole body is decoded as UTF-8 into memory, whatever charset the server
                    // declared.
                    val text = BufferedReader(
                        InputStreamReader(connection.inputStream, StandardCharsets.UTF_8),
                        DEFAULT_BUFFER_SIZE,
                    ).use { it.readText() }
                    session.logStage(
                        "body-complete",
                        type = session.type.tag,
                        attempt = attempt,
                        elapsedMs = SystemClock.elapsedRealtime() - attemptStartedAt,
                    )
                    // A result that arrives after cancellation is discarded.
                    if (session.cancelled.get()) return
                    session.runOnMain(DeferredPresentationAction(
                        session,
                        mapOf(
                            "type" to "text",
                            "content" to text,
                        ),
                        "success",
                        status,
                        mimeType,
                    ))
                }
            }
        } catch (error: Exception) {
            // This removes a partly written image so failed attempts leave no files in the cache.
            tempFile?.delete()
            session.cacheFile = null
            session.logStage(
                "fetch-attempt-failed",
                type = session.type.tag,
                attempt = attempt,
                elapsedMs = SystemClock.elapsedRealtime() - attemptStartedAt,
                error = error,
            )
            // Timed-out image fetches are scheduled again on the executor after restarting the cleanup timer.
            if (
                error is SocketTimeoutException &&
                session.type == DocumentType.IMAGE &&
                attempt < 2 &&
                !session.cancelled.get()
            ) {
                session.logStage("fetch-retry-timeout")
                // Removing the pending callback first leaves only one cleanup queued, now 300000
                // ms (five minutes) from the retry.
                session.handler.removeCallbacks(session.cleanupRunnable)
                session.handler.postDelayed(session.cleanupRunnable, 300_000L)
                session.executor.execute(
                    MediaFetchTask(attempt + 1, KIND_FETCH_ATTEMPT, session)
                )
            } else if (!session.cancelled.get()) {
                // Errors other than PreviewException, such as timeouts or IO failures, are
                // reported with null code and detail.
                val previewException = error as? PreviewException
                session.runOnMain(
                    ErrorReporter(
                    session,
                    "fetch-failed",
                    previewException?.code,
                    previewException?.detail,
                    error,
                    "${session.type.key.uppercase(Locale.ROOT)}_FETCH_ERROR",
                )
                )
            }
        } finally {
            // This also runs after the early returns for cancellation and for PDF or Office types.
            session.connection?.disconnect()
            session.connection = null
        }
    }

    companion object {
        // Values of [kind]; any other value does nothing.
        const val KIND_TASK_HANDLE = 0
        const val KIND_FETCH_ATTEMPT = 1
    }
}
