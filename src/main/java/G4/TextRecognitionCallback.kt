/*
 * Turns a finished text-recognition Task into rectangle Paths for the image annotation activity,
 * then wakes the suspended caller. recognizeText passes in the continuation and the activity. When
 * onComplete receives the Task, it builds one counter-clockwise rectangle from each text block's bounding
 * box and appends the whole batch to one of the activity's history lists.
 */
package G4

import android.graphics.Path

import androidx.lifecycle.f0_2

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.text.Text
import com.zoho.zennonix.feedback.ui.IZAImageAnnotationActivity

import deviceinfo.DeviceOrientation

import kotlinx.coroutines.CancellableContinuation

import kotlin.Result

import com.google.android.gms.tasks.OnCompleteListener

class TextRecognitionCallback(
    val continuation: CancellableContinuation<Unit>,
    val activity: IZAImageAnnotationActivity
) : OnCompleteListener<Text> {
    override fun onComplete(task: Task<Text>) {
        if (task.isSuccessful) {
            task.result?.let { text ->
                val paths = ArrayList<Path>()
                for (block in text.textBlocks) {
                    val path = Path()
                    path.addRect(
                        block.boundingBox!!.left.toFloat(),
                        block.boundingBox!!.top.toFloat(),
                        block.boundingBox!!.right.toFloat(),
                        block.boundingBox!!.bottom.toFloat(),
                        Path.Direction.CCW
                    )
                    paths.add(path)
                }

                // A PORTRAIT value from f0_2.m() sends the boxes to redoHistory, and any other
                // value sends them to undoHistory.
                if (f0_2.m() == DeviceOrientation.PORTRAIT) {
                    activity.redoHistory.addAll(paths)
                } else {
                    activity.undoHistory.addAll(paths)
                }
            }
        }
        // This resumes outside the success branch, so the awaiting coroutine continues even when
        // the task failed or the result is null.
        continuation.resumeWith(Result.success(Unit))
    }
}
