/*
 * Writes the annotated bitmap as a PNG into the cache directory under the intent's fileName, then
 * switches to the main dispatcher to return the image.
 */
package G4

import android.graphics.Bitmap

import com.zoho.zennonix.feedback.ui.IZAImageAnnotationActivity

import androidx.appcompat.app.AlertDialog

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveAnnotatedImage(
    activity: IZAImageAnnotationActivity,
    dialog: AlertDialog
) {
    // The launching intent must carry fileName; without it, the !! throws before any file is
    // opened.
    val fileName = (activity.intent.getStringExtra("fileName"))!!
    val imageFile = File(activity.cacheDir, fileName)
    val outputStream = FileOutputStream(imageFile)

    activity.scribblingView.bitmapOfZAImageAnnotation
        .compress(Bitmap.CompressFormat.PNG, 100, outputStream)
    outputStream.flush()
    outputStream.close()

    // Starting activities and dismissing the dialog are UI work, so this step is moved onto Main.
    withContext(Dispatchers.Main) {
        returnAnnotatedImage(activity, fileName, dialog, imageFile)
    }
}
