/*
 * Turns the smart mask on or off. Turning it on finds text (and faces, where face detection is
 * there) in the image; their boxes are masked over the image.
 */
package G4

import android.graphics.Path
import android.graphics.PorterDuff
import com.zoho.zennonix.feedback.ui.IZAImageAnnotationActivity

suspend fun toggleSmartMask(activity: IZAImageAnnotationActivity) {
    val view = activity.scribblingView
    val selected = !view.viewModel.isSmartMaskSelected()
    if (selected) {
        activity.redoHistory.clear()
        activity.undoHistory.clear()
        if (IZAImageAnnotationActivity.isTextRecognitionAvailable()) recognizeText(activity)
        if (IZAImageAnnotationActivity.isFaceDetectionAvailable()) detectFaces(activity)
        view.viewModel.maskPaths.clear()
        view.viewModel.maskPaths.addAll((activity.redoHistory + activity.undoHistory).filterIsInstance<Path>())
    }
    view.viewModel.updateSmartMask(selected, view.displayMetrics)
    activity.smartMask.setColorFilter(activity.getThemeColor(!selected), PorterDuff.Mode.SRC_ATOP)
    view.invalidate()
}
