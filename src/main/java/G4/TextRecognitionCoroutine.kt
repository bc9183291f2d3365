/*
 * Suspends until text recognition on the annotation view's current bitmap finishes, with
 * TextRecognitionCallback storing the text-block boxes and then resuming the coroutine.
 */
package G4

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.zoho.zennonix.feedback.ui.IZAImageAnnotationActivity

import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun recognizeText(activity: IZAImageAnnotationActivity): Unit = suspendCancellableCoroutine { continuation ->
    val bitmap = activity.scribblingView.viewModel.currentBitmap()
    if (bitmap != null) {
        // Rotation 0 treats the bitmap as already upright.
        val image = InputImage.fromBitmap(bitmap, 0)
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        recognizer.process(image).addOnCompleteListener(TextRecognitionCallback(continuation, activity))
            .addOnCompleteListener { recognizer.close() }
    } else continuation.resumeWith(Result.success(Unit))
}
