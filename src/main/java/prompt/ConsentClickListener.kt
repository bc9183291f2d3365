package prompt

import android.content.DialogInterface
import app.listener.TrackingState
import app.util.ZennonixUtil

/**
 * The consent dialog's buttons: 4 deny (no tracking), 5 later (only closes), 6 allow (usage and
 * crash tracking).
 */
class ConsentClickListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            4 -> ZennonixUtil.setTrackingState(TrackingState.NO_TRACKING.value)
            6 -> ZennonixUtil.setTrackingState(TrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII.value)
        }
        dialog.dismiss()
    }
}
