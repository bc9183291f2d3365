/*
 * Checks openDocumentPreview on the SSO channel for images, text, PDFs and office files, along
 * with its argument and load errors. A test names a viewer endpoint, and Host navigates to it
 * before the call. The reply states how the document was handed over: as a local file, inline
 * text, a PDF URL, or a native overlay placed at the given viewport.
 */
package com.zoho.healthgrid.medscribe

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentPreviewTest {
    private val host = Host.launch()
    private val documents = "https://localhost:8472/documents"

    /**
     * JUnit makes a new instance for each test, so every test starts with SSO initialized and the
     * login screen shown.
     */
    init {
        host.call("zoho_sso", "initialize", mapOf("serverUrl" to "https://accounts.localhost", "clientId" to "1000.MEDSCRIBE",
            "redirectUrl" to "medscribe://oauth", "scope" to "profile.READ"))
        host.call("zoho_sso", "loginScreen")
    }

    /** Opens [url] as [type]; the web view reaches [endpoint] (when given), and the reply comes. */
    private fun open(url: String, type: String, endpoint: String? = null, message: String? = "msg-7",
            viewport: Map<String, Int>? = null): BinaryMessenger.Reply {
        // Navigation comes before the call; with no endpoint, the preview never sees one and times
        // out.
        endpoint?.let { host.navigate("https://localhost:8472/$it") }
        val reply = host.call("zoho_sso", "openDocumentPreview",
            mapOf("url" to url, "documentType" to type, "clientMessage" to message, "viewport" to viewport))
        // The reply comes asynchronously, so the test waits until its kind is set.
        host.await("the preview's reply") { reply.kind != null }
        return reply
    }

    private fun content() = host.activity.findViewById<ViewGroup>(android.R.id.content)

    @Test
    fun anImageATextAndAPdfAreHandedOverAtTheirEndpoints() {
        val image = open("$documents/scan.png", "image", "imageviewer/scan.png").value as Map<*, *>
        assertEquals("localFile", image["type"])
        assertArrayEquals(Host.documents.documents["scan.png"]!!.second, File(image["path"] as String).readBytes())
        // The document type is matched regardless of case, and text comes back inline.
        assertEquals(mapOf("type" to "text", "content" to "Visit notes\nBlood pressure 120/80, pulse 72.\n"),
            open("$documents/notes.txt", "TEXT", "textviewer/notes.txt").value)
        // A null clientMessage is accepted for a PDF and comes back as an empty string, as do the
        // cookies.
        assertEquals(mapOf("type" to "pdfUrl", "url" to "$documents/report.pdf", "cookies" to "", "clientMessage" to ""),
            open("$documents/report.pdf", "pdf", "pdfviewer/report.pdf", null).value)
    }

    @Test
    fun anOfficeDocumentShowsAtTheViewportUntilClosed() {
        val viewport = mapOf("left" to 10, "top" to 20, "width" to 300, "height" to 200)
        val views = content().childCount
        assertEquals(mapOf("type" to "nativePresented"), open("$documents/plan.docx", "office", "officeviewer/plan.docx", viewport = viewport).value)
        val overlay = (0 until content().childCount).map { content().getChildAt(it) }.filterIsInstance<FrameLayout>()
            .single { it.isShown && it.getChildAt(0) is WebView }
        val params = overlay.layoutParams as FrameLayout.LayoutParams
        // The viewport becomes the overlay's margins and size: left 10, top 20, width 300, height
        // 200.
        assertEquals(listOf(10, 20, 300, 200), listOf(params.leftMargin, params.topMargin, params.width, params.height))
        assertEquals(null, host.call("zoho_sso", "closeDocumentPreview").value)
        // Closing detaches the overlay and restores the content's original child count.
        assertEquals(null, overlay.parent)
        assertEquals(views, content().childCount)
    }

    @Test
    fun badArgumentsAnUnreachedEndpointAndAMissingDocumentAreErrors() {
        // These three calls fail the argument check before any wait: an http URL, a missing
        // clientMessage for an image, and an unknown type.
        assertEquals("INVALID_ARGUMENTS", open("http://localhost:8472/documents/scan.png", "image").code)
        assertEquals("INVALID_ARGUMENTS", open("$documents/scan.png", "image", message = null).code)
        assertEquals("INVALID_ARGUMENTS", open("$documents/scan.png", "video").code)
        val timeout = open("$documents/scan.png", "image")
        // Valid arguments without a reached endpoint end with the stage endpoint-timeout.
        assertEquals("PREVIEW_LOAD_ERROR" to mapOf("type" to "Image", "stage" to "endpoint-timeout"), timeout.code to timeout.value)
        val missing = open("$documents/lost.png", "image", "imageviewer/lost.png")
        assertEquals("IMAGE_FETCH_ERROR", missing.code)
        assertEquals(404, (missing.value as Map<*, *>)["status"])
    }
}
