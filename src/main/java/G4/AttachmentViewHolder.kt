/*
 * Holds one attachment row together with the feedback activity that owns it. Its static helper
 * launches IZAImageAnnotationActivity for one attachment. The helper passes the attachment's uri
 * as the intent data, along with attachmentPosition and fileName extras. It starts the activity
 * for a result with request code 501, so the activity's result handling must read the same keys
 * and code.
 */
package G4

import feedbackmodel.FeedbackAttachment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zoho.zennonix.feedback.ui.IZAFeedbackActivity

class AttachmentViewHolder(val activity: com.zoho.zennonix.feedback.ui.IZAFeedbackActivity, val attachmentView: View) : RecyclerView.ViewHolder(attachmentView) {

    companion object {

        // Opens an image attachment in the annotation screen
        @JvmStatic
        fun openAttachment(
            activity: IZAFeedbackActivity,
            feedbackAttachment: FeedbackAttachment,
            position: Int
        ) {
            // This sets the same flag to false that FeedbackClickListener clears before it opens
            // diagnostics. That listener's close path calls initLogs only while the flag is true.
            activity.viewModel.loaded = false
            if (feedbackAttachment is FeedbackAttachment) {
                val intent = android.content.Intent(
                    activity,
                    com.zoho.zennonix.feedback.ui.IZAImageAnnotationActivity::class.java
                )
                intent.data = feedbackAttachment.uri
                intent.putExtra("attachmentPosition", position)
                intent.putExtra("fileName", feedbackAttachment.name)
                // Request code 501 identifies this launch when the result comes back to the
                // activity.
                activity.startActivityForResult(intent, 501)
            }
        }
    }
}
