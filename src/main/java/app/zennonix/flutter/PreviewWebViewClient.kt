package app.zennonix.flutter

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Hands each navigation of a preview's web view to [DocumentPreview.handleUrl]; the endpoint it
 * takes is not loaded. Once a page has loaded in the overlay (the office endpoint), the preview is
 * presented.
 */
class PreviewWebViewClient(val preview: DocumentPreview) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        DocumentPreview.handleUrl(preview, view, request.url)

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        DocumentPreview.handleUrl(preview, view, Uri.parse(url))
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (preview.overlay != null) {
            DeferredPresentationAction(preview, mapOf("type" to "nativePresented"), "presented", null, null)()
        }
    }
}
