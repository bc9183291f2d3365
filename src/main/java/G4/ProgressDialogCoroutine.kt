/*
 * Writes the annotated bitmap as a PNG into the cache directory under the intent's fileName, then
 * switches to the main dispatcher to return the image.
 */
package G4

import android.graphics.Bitmap

import com.zoho.zennonix.feedback.ui.IZAImageAnnotationActivity

import androidx.appcompat.app.AlertDialog as h_2

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveAnnotatedImage(
    activity: IZAImageAnnotationActivity,
    dialog: h_2
) {
    // The launching intent must carry fileName; without it, the !! throws before any file is
    // opened.
    val fileName = (activity.intent.getStringExtra("fileName"))!!
    val f = File(activity.cacheDir, fileName)
    val ostream = FileOutputStream(f)

    activity.scribblingView.bitmapOfZAImageAnnotation
        .compress(Bitmap.CompressFormat.PNG, 100, ostream)
    ostream.flush()
    ostream.close()

    // Starting activities and dismissing the dialog are UI work, so this step is moved onto Main.
    withContext(Dispatchers.Main) {
        returnAnnotatedImage(activity, fileName, dialog, f)
    }
}
