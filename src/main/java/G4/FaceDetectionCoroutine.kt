/*
 * Suspends until face detection on the annotation view's current bitmap finishes, with
 * FaceDetectionCallback storing the face boxes and then resuming the coroutine.
 */
package G4

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.zoho.zennonix.feedback.ui.IZAImageAnnotationActivity

import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun detectFaces(activity: IZAImageAnnotationActivity): Unit = suspendCancellableCoroutine { continuation ->
    val bitmap = activity.scribblingView.viewModel.currentBitmap()
    if (bitmap != null) {
        // Rotation 0 treats the bitmap as already upright.
        val image = InputImage.fromBitmap(bitmap, 0)
        val detector = FaceDetection.getClient()
        detector.process(image).addOnCompleteListener(FaceDetectionCallback(continuation, activity))
            .addOnCompleteListener { detector.close() }
    } else continuation.resumeWith(Result.success(Unit))
}
