/*
 * Suspends until text recognition on the annotation view's current bitmap finishes, with
 * TextRecognitionCallback storing the text-block boxes and then resuming the coroutine.
 */
package G4

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.zoho.zennonix.feedback.ui.IZAImageAnnotationActivity

import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun recognizeText(activity: IZAImageAnnotationActivity): Unit = suspendCancellableCoroutine { continuation ->
    val bitmap = activity.scribblingView.viewModel.currentBitmap()
    if (bitmap != null) {
        // Rotation 0 treats the bitmap as already upright.
        val image = InputImage.fromBitmap(bitmap, 0)
        TextRecognition.getClient().process(image).a(TextRecognitionCallback(continuation, activity))
    }
}
