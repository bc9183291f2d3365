/*
 * Shows the activity's viewModel.attachments in a RecyclerView, one feedback_attachment row per
 * entry. onCreateViewHolder only inflates the row and wraps it together with the activity.
 * onBindViewHolder reads the entry at the bound position and fills in its thumbnail, name and
 * size. It then attaches two click handlers: one for the whole row and one for the remove icon.
 * The count and every bind read the view-model list directly, so it is the single source of truth
 * for what is shown.
 */
package G4

import feedbackmodel.FeedbackAttachment
import com.zoho.healthgrid.medscribe.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class AttachmentAdapter(val activity: com.zoho.zennonix.feedback.ui.IZAFeedbackActivity) :
    RecyclerView.Adapter<AttachmentViewHolder>() {


    /**
     * The count tracks the view-model list, so changes to that list must be followed by a notify
     * call before they appear.
     */
    override fun getItemCount(): Int {
        return activity.viewModel.attachments.size
    }

    override fun onBindViewHolder(viewHolder: AttachmentViewHolder, position: Int) {
        val attachment = activity.viewModel.attachments[position]
        val holderActivity = viewHolder.activity
        val attachmentView = viewHolder.attachmentView
        attachmentView.findViewById<ImageView>(R.id.attachment_thumbnail)
            .setImageBitmap(attachment.thumbnail)
        attachmentView.findViewById<TextView>(R.id.attachment_name)
            .text = attachment.name
        attachmentView.findViewById<TextView>(R.id.attachment_size)
            .text = attachment.size
        // The divider is hidden for FeedbackAttachment items and shown otherwise.
        attachmentView.findViewById<View>(R.id.attachment_divider).visibility =
            if (attachment is FeedbackAttachment) View.GONE else View.VISIBLE
        // Tapping the row hands the attachment and the position it was bound at to
        // AttachmentClickListener. After an insert or removal, the row must be rebound for that
        // position to match the list again.
        attachmentView.setOnClickListener(
            AttachmentClickListener(holderActivity, attachment, position)
        )
        // The remove icon passes the attachment object itself, not its position, to
        // B4.ActionClickListener with mode 1.
        attachmentView.findViewById<ImageView>(R.id.remove_attachment)
            .setOnClickListener(B4.ActionClickListener(1, holderActivity, attachment))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        // The row is inflated with parent only for its layout params and is not attached, because
        // RecyclerView attaches it.
        val attachmentView =
            LayoutInflater.from(parent.context).inflate(R.layout.feedback_attachment, parent, false)
        return AttachmentViewHolder(activity, attachmentView)
    }

}
