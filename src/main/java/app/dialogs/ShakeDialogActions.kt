/*
 * The shake dialog's buttons: kind 1 opens the feedback form from the activity shaken; kind 2 stops
 * the shake prompt (as the application does at start); the cancel action leaves it to the dismiss
 * listener.
 */
package app.dialogs

import android.app.Activity
import android.content.DialogInterface
import app.feedback.shake.FeedbackHelper
import shake.ShakeControllerHolder

class ActivityDialogAction(val activity: Activity, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        FeedbackHelper.startFeedbackActivity(activity, kind.toString())
    }
}

class DialogAction(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        FeedbackHelper.module.getSharedPreferences().edit().putBoolean("dontShowShakePopUp", false).apply()
        val shakeController = ShakeControllerHolder.shakeController
        shakeController.sensorManager?.unregisterListener(shakeController.shakeDetector)
    }
}

class CancelAction(val kind: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {}
}
