/*
 * Runnable with three actions, picked by an int, that all work on one DocumentPreview. Action 0
 * starts an authenticated web session. It looks up the current user, builds an invisible 1x1
 * WebView host on the activity's content view, registers the preview as a lifecycle observer,
 * schedules cleanup and asks the account SDK to open the preview URL in that WebView. Action 1
 * reports a timeout. Any other value reloads the original URL while the preview is live and not
 * yet ready.
 */
package app.zennonix.flutter;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.accounts.zohoaccounts.UserData;

import io.flutter.embedding.android.FlutterFragmentActivity;

public final class SessionRunnable implements Runnable {
    public final int action;
    public final DocumentPreview preview;

    public SessionRunnable(DocumentPreview preview, int action) {
        this.action = action;
        this.preview = preview;
    }

    @Override
    public final void run() {
        switch(this.action) {
            case 0: {
                DocumentPreview preview = this.preview;
                FlutterFragmentActivity activity = preview.activity;
                // A preview that was cancelled before this runs is skipped without any error
                // reply.
                if(!preview.cancelled.get()) {
                    DocumentPreview.logStage(preview, "session-start", null, null, null, null, null, null);
                    IAMOAuth2SDK.Companion companion;
                    UserData currentUser;
                    try {
                        companion = IAMOAuth2SDK.Companion;
                        currentUser = companion.getInstance(activity).getCurrentUser();
                    }
                    catch(Exception exception) {
                        // A failed lookup returns at once, so none of the views below are created.
                        DocumentPreview.reportError(preview, "PREVIEW_SESSION_ERROR", "current-user", exception, null);
                        return;
                    }
                    if(currentUser == null) {
                        // Having no signed-in user is reported as a separate error from a failed
                        // lookup, with no exception attached.
                        DocumentPreview.reportError(preview, "NO_USER", "current-user", null, null);
                    }
                    else {
                        ViewGroup rootView = activity.findViewById(android.R.id.content);
                        // Without the activity's content view there is nowhere to attach the
                        // hidden host.
                        if(rootView == null) {
                            DocumentPreview.reportError(preview, "CONTEXT_ERROR", "root-view", null, null);
                        }
                        else {
                            // Invisible 1x1 host so the WebView can load the session without being shown
                            FrameLayout container = new FrameLayout(activity);
                            // The host still takes part in layout so the WebView can load.
                            container.setVisibility(View.INVISIBLE);
                            // Hides the host and all of its children from accessibility services.
                            container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                            WebView webView = new WebView(activity);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            webView.getSettings().setAllowFileAccess(false);
                            webView.getSettings().setAllowContentAccess(false);
                            webView.getSettings().setSupportZoom(true);
                            webView.getSettings().setBuiltInZoomControls(true);
                            webView.getSettings().setDisplayZoomControls(false);
                            webView.getSettings().setUseWideViewPort(true);
                            webView.getSettings().setLoadWithOverviewMode(true);
                            webView.setWebViewClient(new PreviewWebViewClient(preview));
                            container.addView(webView, new FrameLayout.LayoutParams(1, 1));
                            rootView.addView(container, new FrameLayout.LayoutParams(1, 1));
                            // The views are stored on the preview so PreviewTask kind 0 can detach
                            // and destroy them later.
                            preview.container = container;
                            preview.webView = webView;
                            // The observer is added here and removed again during PreviewTask kind
                            // 0's teardown.
                            activity.getLifecycle().addObserver(preview);
                            int ordinal = preview.type.ordinal();
                            // The cleanup delay depends on the preview type: ordinals 0 and 1 wait
                            // 90000 ms (90 s) and every other type waits 300000 ms. For example, a
                            // type with ordinal 2 waits five minutes.
                            preview.handler.postDelayed(preview.cleanupRunnable, ordinal != 0 && ordinal != 1 ? 300000L : 90000L);
                            try {
                                // This reuses the companion from the first try. A failure here is
                                // reported after the views, the observer and the cleanup callback
                                // are already in place.
                                companion.getInstance(activity).openWebSessionUrl(preview.originalUrl, currentUser, new SessionTokenCallback(preview), webView);
                            }
                            catch(Exception exception) {
                                DocumentPreview.reportError(preview, "PREVIEW_SESSION_ERROR", "session-start", exception, null);
                            }
                        }
                    }
                }
                return;
            }
            case 1: {
                // Reports a PREVIEW_TIMEOUT error with stage timeout and no exception.
                DocumentPreview.reportError(this.preview, "PREVIEW_TIMEOUT", "timeout", null, null);
                return;
            }
            default: {
                DocumentPreview preview = this.preview;
                // The original URL is replayed only while the preview is not cancelled and its
                // endpoint is not ready; if the WebView is already gone, nothing is loaded.
                if(!preview.cancelled.get() && !preview.endpointReady.get()) {
                    DocumentPreview.logStage(preview, "authorized-navigation-replay", null, null, null, null, null, null);
                    WebView webView = preview.webView;
                    if(webView != null) {
                        webView.loadUrl(preview.originalUrl);
                    }
                }
                return;
            }
        }
    }
}
