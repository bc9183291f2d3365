/*
 * Handles clicks on feedback-screen controls and chooses the action by mode. Mode 0 finishes the
 * activity, calling initLogs first if the view model is still loaded. Mode 1 opens
 * IZAFeedbackDiagnosticsActivity with isLogs set to true, and any other mode opens it with isLogs
 * set to false. Both diagnostics paths clear viewModel.loaded before launching.
 */
package G4

import android.view.View

class FeedbackClickListener(val activity: com.zoho.zennonix.feedback.ui.IZAFeedbackActivity, val mode: Int) : android.view.View.OnClickListener {


    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // initLogs runs on close only while loaded is true. The diagnostics and annotation
                // launches set loaded to false beforehand.
                if (activity.viewModel.loaded) {
                    activity.viewModel.initLogs()
                }
                activity.finish()
            }
            // Both diagnostics paths start the same activity class. Only the isLogs extra differs
            // between mode 1 and the other modes.
            1 -> {
                activity.viewModel.loaded = false
                val intent = android.content.Intent(
                    activity,
                    com.zoho.zennonix.feedback.ui.IZAFeedbackDiagnosticsActivity::class.java
                )
                intent.putExtra("isLogs", true)
                activity.startActivity(intent)
            }
            else -> {
                activity.viewModel.loaded = false
                val intent = android.content.Intent(
                    activity,
                    com.zoho.zennonix.feedback.ui.IZAFeedbackDiagnosticsActivity::class.java
                )
                intent.putExtra("isLogs", false)
                activity.startActivity(intent)
            }
        }
    }
}
