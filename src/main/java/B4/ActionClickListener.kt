/*
 * Handles a tap on an attachment's action: kind 1 removes the attachment from the activity's view
 * model list and then redraws the shown attachments.
 */
package B4

import android.view.View
import com.zoho.zennonix.feedback.ui.IZAFeedbackActivity
import feedbackmodel.FeedbackAttachment

/** Kind 1: removes the attachment from the feedback form. */
class ActionClickListener(val kind: Int, val activity: IZAFeedbackActivity, val attachment: FeedbackAttachment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        if (kind == 1) {
            activity.viewModel.attachments.remove(attachment)
            activity.showAttachments()
        }
    }
}
