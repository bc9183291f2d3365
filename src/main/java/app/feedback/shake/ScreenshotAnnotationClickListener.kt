/*
 * Opens the image annotation screen for a captured screenshot when its dialog button is pressed.
 * The file goes in as the intent data, with fixed extras for the attachment position, file name,
 * source and type, and the current screen's name and orientation from FeedbackHelper.module.
 */
package app.feedback.shake

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.f0_2

import com.zoho.zennonix.feedback.ui.IZAImageAnnotationActivity

import java.io.File

class ScreenshotAnnotationClickListener(
    val activity: Activity,
    val file: File
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Opens the annotation screen for the captured screenshot.
        val intent = Intent(activity, IZAImageAnnotationActivity::class.java)
        intent.data = Uri.fromFile(file)
        intent.putExtra("attachmentPosition", -1)
        intent.putExtra("fileName", "ZohoZennonixReportBug.png")
        val module = FeedbackHelper.module
        // An empty name is sent when no current activity is known.
        intent.putExtra("previousScreenName", module.getCurrentActivity()?.localClassName ?: "")
        intent.putExtra("orientation", module.getDeviceMetaInfo().orientation.configurationCode.toString())
        intent.putExtra("source", "1")
        intent.putExtra("type", "0")
        activity.startActivity(intent)
        f0_2.n()
    }
}
