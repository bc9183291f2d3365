package app.office

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.widget.FrameLayout
import app.zennonix.flutter.DocumentPreview

/**
 * Replays the office endpoint in an overlay over the activity's content, at the preview's viewport
 * (Flutter's logical pixels; the whole content without one). The web view moves into the overlay,
 * which stays invisible until the endpoint has loaded; the endpoint gets the client message in its
 * x-cli-msg header.
 */
class OfficeReplayLambda(val session: DocumentPreview, val view: WebView, val endpoint: String) : () -> Unit {

    override fun invoke() {
        val activity = session.activity
        val density = activity.resources.displayMetrics.density
        val overlay = FrameLayout(activity).apply { visibility = View.INVISIBLE }
        session.overlay = overlay
        (view.parent as? ViewGroup)?.removeView(view)
        overlay.addView(view, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val viewport = session.viewport
        val params = if (viewport == null) FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        else FrameLayout.LayoutParams((viewport.width * density).toInt(), (viewport.height * density).toInt()).apply {
            leftMargin = (viewport.left * density).toInt()
            topMargin = (viewport.top * density).toInt()
        }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(overlay, params)
        view.loadUrl(endpoint, mapOf("x-cli-msg" to session.clientMessage.orEmpty()))
    }
}
