package app.feedback.shake

import android.content.DialogInterface

/** The shake dialog went away, so a later shake may show it again. */
class ShakeDialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        FeedbackHelper.isShakeDialogShowing = false
    }
}
