/*
 * Reacts to the outcome of a feedback submission. The dialog held in dialogRef is dismissed in
 * both cases. On success, a thank-you message is shown and the activity finishes. On failure, an
 * error message is shown and the activity stays open.
 */
package G4

import kotlin.jvm.internal.Ref
import com.zoho.healthgrid.medscribe.R

fun submitResult(success: Boolean, dialogRef: Ref.ObjectRef<androidx.appcompat.app.AlertDialog>, activity: com.zoho.zennonix.feedback.ui.IZAFeedbackActivity) {
    if (success) {
        // dialogRef.element must already hold the dialog when this runs, or the dismiss call
        // fails.
        dialogRef.element.dismiss()
        activity.showMessage(activity.getString(R.string.zennonix_thank_you))
        activity.finish()
    } else {
        dialogRef.element.dismiss()
        activity.showMessage(activity.getString(R.string.zennonix_something_went_wrong))
    }
}
