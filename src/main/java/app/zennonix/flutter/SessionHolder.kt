/*
 * Keeps one process-wide DocumentPreview slot in the companion, shared by every holder, along with
 * a plain lock object that callers can synchronize on.
 */
package app.zennonix.flutter

import com.zoho.healthgrid.medscribe.MainActivity

/** Holds the current [DocumentPreview] session. */
class SessionHolder(val context: MainActivity) {
    companion object {
        var currentSession: DocumentPreview? = null
        val lock = Any()
    }
}
