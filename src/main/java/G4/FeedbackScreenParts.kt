/*
 * Parts of the feedback screens: the diagnostics screen's list, and the click that opens an
 * attachment in the annotation screen.
 */
package G4

import android.view.View
import app.feedback.model.DiagnosticInfoItem
import com.zoho.zennonix.feedback.ui.IZAFeedbackActivity
import feedbackmodel.FeedbackAttachment

class DiagnosticsListHolder {
    val logs = ArrayList<DiagnosticInfoItem>()
}

class AttachmentClickListener(val activity: IZAFeedbackActivity, val attachment: FeedbackAttachment, val position: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) = AttachmentViewHolder.openAttachment(activity, attachment, position)
}
