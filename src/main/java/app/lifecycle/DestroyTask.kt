package app.lifecycle

import app.zennonix.flutter.DocumentPreview

/** Ends a document preview for [reason], e.g. when its activity is destroyed. */
class DestroyTask(val session: DocumentPreview, val reason: String) : () -> Unit {
    override fun invoke() = session.finish(reason)
}
