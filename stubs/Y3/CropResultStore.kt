/*
 * Stand-in (README: Stand-ins) for the sign-in SDK's hand-over of a cropped profile photo.
 * Declared under the obfuscated name the code uses; nothing that the app's jobs run reaches it.
 */
package Y3

import android.graphics.Bitmap
import android.graphics.RectF

object CropResultStore {
    var bitmap: Bitmap? = null
    var rectF: RectF? = null
}
