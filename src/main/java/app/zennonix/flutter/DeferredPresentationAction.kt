/*
 * Reports one presentation outcome of a DocumentPreview at most once: it may show the overlay,
 * logs the stage, replies with the event, then may queue a PreviewTask on main.
 */
package app.zennonix.flutter

import android.view.View

class DeferredPresentationAction(
    val presenter: DocumentPreview,
    val event: Map<String, Any?>,
    val stage: String,
    val status: Int?,
    val mimeType: String?
) : () -> Unit {

    override fun invoke() {
        // Only the first invocation per presenter gets past this; any later one returns without
        // replying.
        if (!presenter.started.compareAndSet(false, true)) return
        if (event["type"] == "nativePresented") presenter.overlay?.visibility = View.VISIBLE
        val mime = DocumentPreview.mimeCategory(mimeType)
        presenter.logStage(stage, status, mime)
        presenter.result.success(event)
        if (presenter.type != DocumentType.OFFICE || event["type"] == "cancelled") presenter.runOnMain(PreviewTask(presenter, 0))
    }
}
