/*
 * Stand-in (README: Stand-ins) for ML Kit face detection (com.google.mlkit:face-detection), which
 * is not served: the client, with only the members the code calls, finds no faces.
 */
package com.google.mlkit.vision.face

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

class Face(val boundingBox: Rect)

class FaceDetector : Closeable {
    fun process(image: InputImage): Task<List<Face>> = Tasks.forResult(emptyList())

    // Holds nothing to release.
    override fun close() {}
}

object FaceDetection {
    @JvmStatic fun getClient() = FaceDetector()
}
