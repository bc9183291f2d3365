/*
 * One Function0 shared by several features; the kind given at construction picks its work and
 * decides how target is cast. Kind 0 tears down a document preview. Kind 1 requests a pause on an
 * audio recorder's current session. Kind 2 acts on the update plugin's manager if one is set. Kind
 * 3 wraps a Host in a new HostDelegate and returns it, while every other kind returns Unit. A
 * target that does not match its kind makes the cast throw ClassCastException.
 */
package app.zennonix.flutter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.google.android.play.core.appupdate.b_2;
import com.google.android.play.core.appupdate.f_2;

import component.Host;
import component.HostDelegate;

import java.io.File;
import java.net.HttpURLConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import recorder.plugin.AudioRecorder;
import recorder.plugin.RecordingSession;

import update.InAppUpdatePlugin;

public final class PreviewTask implements Function0 {
    /**
     * Picks the branch in invoke; values 0 to 3 have work, and any other value does nothing.
     */
    public final int kind;
    public final Object target;

    public PreviewTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch(this.kind) {
            case 0: {
                DocumentPreview preview = (DocumentPreview)this.target;
                // The cancelled flag makes the teardown body run at most once, however many times
                // this task is invoked. SessionRunnable also reads the flag and stops work on a
                // cancelled preview.
                if(preview.cancelled.compareAndSet(false, true)) {
                    // The pending cleanup and timeout callbacks are removed first, so neither
                    // fires against a preview that is torn down.
                    preview.handler.removeCallbacks(preview.cleanupRunnable);
                    preview.handler.removeCallbacks(preview.timeoutRunnable);
                    HttpURLConnection connection = preview.connection;
                    if(connection != null) {
                        connection.disconnect();
                    }
                    // Each resource field is nulled after it is released, so later code sees it as
                    // gone.
                    preview.connection = null;
                    File cacheFile = preview.cacheFile;
                    if(cacheFile != null) {
                        cacheFile.delete();
                    }
                    preview.cacheFile = null;
                    // Stops the activity lifecycle from calling back into this preview.
                    preview.activity.getLifecycle().removeObserver(preview);
                    WebView webView = preview.webView;
                    if(webView != null) {
                        // The WebView is stopped, blanked and detached from its parent before
                        // destroy is called.
                        webView.stopLoading();
                        webView.loadUrl("about:blank");
                        webView.clearHistory();
                        ViewParent webViewParent = webView.getParent();
                        ViewGroup webViewGroup;
                        // Removal only happens when the parent is a ViewGroup; a null or other
                        // parent is left as it is.
                        if(webViewParent instanceof ViewGroup) {
                            webViewGroup = (ViewGroup)webViewParent;
                        }
                        else {
                            webViewGroup = null;
                        }
                        if(webViewGroup != null) {
                            webViewGroup.removeView(webView);
                        }
                        webView.destroy();
                    }
                    preview.webView = null;
                    View container = preview.container;
                    if(container != null) {
                        ViewParent containerParent = container.getParent();
                        ViewGroup containerGroup;
                        if(containerParent instanceof ViewGroup) {
                            containerGroup = (ViewGroup)containerParent;
                        }
                        else {
                            containerGroup = null;
                        }
                        if(containerGroup != null) {
                            containerGroup.removeView(container);
                        }
                    }
                    preview.container = null;
                    View overlay = preview.overlay;
                    if(overlay != null) {
                        ViewParent overlayParent = overlay.getParent();
                        ViewGroup overlayGroup;
                        if(overlayParent instanceof ViewGroup) {
                            overlayGroup = (ViewGroup)overlayParent;
                        }
                        else {
                            overlayGroup = null;
                        }
                        if(overlayGroup != null) {
                            overlayGroup.removeView(overlay);
                        }
                    }
                    preview.overlay = null;
                    preview.finished = false;
                    // shutdownNow tries to interrupt running executor tasks and drops any that are
                    // still queued.
                    preview.executor.shutdownNow();
                    // onClosed receives the preview before the closed stage is logged.
                    preview.onClosed.invoke(preview);
                    DocumentPreview.logStage(preview, "closed", null, null, null, null, null, null);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                RecordingSession session = ((AudioRecorder)this.target).currentSession;
                // A pause is requested only for a session that exists and is recording.
                // Otherwise this does nothing.
                if(session != null && session.isRecording()) {
                    session.pauseRequested.set(true);
                    session.paused.set(true);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                b_2 updateManager = ((InAppUpdatePlugin)this.target).updateManager;
                // Nothing happens when the plugin has no update manager yet.
                if(updateManager != null) {
                    ((f_2)updateManager).a();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                // Unlike the other kinds, this one returns a new object instead of Unit.
                return new HostDelegate(((Host)this.target));
            }
            default: {
                return Unit.INSTANCE;
            }
        }
    }
}
