/*
 * Hands the saved annotated image to the feedback screen and then closes the annotation screen.
 * saveAnnotatedImage calls it on the main dispatcher once the file has been written. Every path
 * puts the file's Uri, its size and the incoming attachmentPosition into the intent.
 */
package G4

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.zoho.zennonix.feedback.ui.IZAFeedbackActivity
import com.zoho.zennonix.feedback.ui.IZAImageAnnotationActivity

import androidx.appcompat.app.AlertDialog

import java.io.File

fun returnAnnotatedImage(
    activity: IZAImageAnnotationActivity,
    fileName: String,
    dialog: AlertDialog,
    imageFile: File
) {

    val intent = Intent(activity, IZAFeedbackActivity::class.java)
    intent.data = Uri.fromFile(imageFile)
    intent.putExtra("attachmentPosition", activity.intent.getIntExtra("attachmentPosition", -1))
    intent.putExtra("fileSize", imageFile.length())
    // The default -1 means the image has no existing attachment slot, so the screen metadata and
    // file name are forwarded and IZAFeedbackActivity is started. Any other position, for example
    // 2, is returned to the caller as a RESULT_OK result instead.
    if (activity.intent.getIntExtra("attachmentPosition", -1) == -1) {
        intent.putExtra("orientation", activity.intent.getStringExtra("orientation"))
        intent.putExtra("type", activity.intent.getStringExtra("type"))
        intent.putExtra("source", activity.intent.getStringExtra("source"))
        intent.putExtra("previousScreenName", activity.intent.getStringExtra("previousScreenName"))
        intent.putExtra("fileName", fileName)
        activity.startActivity(intent)
    } else {
        activity.setResult(Activity.RESULT_OK, intent)
    }
    if (dialog.isShowing) {
        dialog.dismiss()
    }
    // This runs after the result is set or the activity is started, so the annotation screen
    // closes last; finish() keeps the result (its onBackPressed would set RESULT_OK without data).
    activity.finish()
}
