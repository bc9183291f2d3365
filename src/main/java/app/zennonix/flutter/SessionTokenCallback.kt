/*
 * Handles the IAM web-session callback for one DocumentPreview. It records each stage and restarts
 * the load timeout on success. On failure it retries opening the original URL once in the same
 * WebView. The retry passes this same callback back to the SDK, so a second failure re-enters
 * onTokenFetchFailed, finds retryCount at 1 and falls through to the final error.
 */
package app.zennonix.flutter

import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback

/** Opens the preview web session again, once, if the session fetch fails. */
class SessionTokenCallback(
        val session: DocumentPreview,
) : IAMTokenCallback() {
    override fun onTokenFetchInitiated() {
        DocumentPreview.logStage(session, "session-requested")
    }

    override fun onTokenFetchComplete(token: IAMToken) {
        DocumentPreview.logStage(session, "session-authorized")

        // Restart the load timeout now that the session is authorized.
        session.handler.removeCallbacks(session.timeoutRunnable)
        // Removing first keeps at most one timeout pending, so the 3000 ms window always counts
        // from the latest authorization.
        session.handler.postDelayed(session.timeoutRunnable, 3000L)
    }

    override fun onTokenFetchFailed(errorCode: IAMErrorCodes) {
        // retryCount < 1 allows exactly one retry: the first failure moves it from 0 to 1 and
        // retries, and a second failure skips this block and reports "session-callback"; a
        // cancelled session never retries.
        if (session.retryCount < 1 && !session.cancelled.get()) {
            session.retryCount++
            DocumentPreview.logStage(session, "session-retry attempt=${session.retryCount}")
            val web =
                    session.webView
                            ?: run {
                                DocumentPreview.reportError(
                                        session,
                                        "PREVIEW_SESSION_ERROR",
                                        "session-retry-no-view"
                                )
                                // Returning here leaves retryCount at 1, so no later failure
                                // retries again.
                                return
                            }
            val user =
                    try {
                        // A lookup that throws is reported as PREVIEW_SESSION_ERROR, while a null
                        // user is reported separately as NO_USER.
                        IAMOAuth2SDK.getInstance(session.activity).currentUser
                    } catch (exception: Exception) {
                        DocumentPreview.reportError(
                                session,
                                "PREVIEW_SESSION_ERROR",
                                "session-retry-user",
                                exception
                        )
                        return
                    }
                            ?: run {
                                DocumentPreview.reportError(session, "NO_USER", "session-retry-user")
                                return
                            }
            try {
                // This callback is passed again, so the outcome of the retry comes back through
                // these same three methods.
                IAMOAuth2SDK.getInstance(session.activity)
                        .openWebSessionUrl(session.originalUrl, user, this, web)
            } catch (exception: Exception) {
                DocumentPreview.reportError(
                        session,
                        "PREVIEW_SESSION_ERROR",
                        "session-retry-start",
                        exception
                )
            }
            return
        }
        DocumentPreview.reportError(session, "PREVIEW_SESSION_ERROR", "session-callback")
    }
}
