package feedbackmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.zoho.zennonix.feedback.ui.ZennonixFeedbackViewModel

/**
 * An image attached to a feedback: the file sent (filePath, the annotated copy once annotated), the
 * image first attached (originalUri), its size as shown and its name, and a thumbnail for the list.
 */
class FeedbackAttachment(
    val filePath: Uri, val originalUri: Uri, val imageSize: String, val imageName: String, val thumbnail: Bitmap?
) {
    val uri get() = filePath
    val name get() = imageName
    val size get() = imageSize

    companion object {
        /** Reads the image's size and a thumbnail of about 96 px from [uri]. */
        fun of(context: Context, uri: Uri, originalUri: Uri, name: String): FeedbackAttachment {
            val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            options.inSampleSize = ZennonixFeedbackViewModel.calculateInSampleSize(options, 96, 96)
            options.inJustDecodeBounds = false
            val thumbnail = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            return FeedbackAttachment(uri, originalUri, ZennonixFeedbackViewModel.formatSize(bytes.size.toString()), name, thumbnail)
        }
    }
}
