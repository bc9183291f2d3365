/*
 * The annotation view's helpers: its view model's factory, its gesture listener, and the callback
 * that draws the marks into the saved image.
 */
package annotationtools

import android.graphics.Canvas
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zoho.zennonix.feedback.annotation.IZAImageAnnotation
import com.zoho.zennonix.feedback.annotation.IZAImageAnnotationViewModel

internal class AnnotationViewModelCreator : () -> ViewModel {
    override fun invoke(): ViewModel = IZAImageAnnotationViewModel()
}

internal class AnnotationViewModelFactory(private val creator: () -> ViewModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = creator() as T
}

/** Takes every gesture from its start, so the view gets the moves that draw a mark. */
internal class AnnotationGestureListener(val view: IZAImageAnnotation) : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent) = true
}

/** Kind 0: draws the view's marks onto a canvas laid over the image. */
internal class BitmapCaptureCallback(val view: IZAImageAnnotation, val kind: Int) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) = view.viewModel.drawMarks(canvas)
}
