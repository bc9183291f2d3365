/*
 * Sends one user's payload to Flutter as a JSON string, adding a Base64 photo when one is fetched
 * and encoded. A shared flag lets only the first callback reply.
 */
package app.zennonix.flutter

import android.graphics.Bitmap
import photo.PhotoFetchError
import photo.PhotoFetchListener
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class PhotoOnceCallback(
    private val completed: AtomicBoolean,
    private val bridge: SsoMethodChannelHandler,
    private val payload: MutableMap<String, Any?>,
    private val result: MethodChannel.Result
) : PhotoFetchListener {
    override fun photoFetchComplete(bitmap: Bitmap?, isDefaultPhoto: Boolean) {
        if (!completed.compareAndSet(false, true)) return
        val base64 = bridge.encodeBitmapToBase64(bitmap)
        // If encoding gives null, the payload goes out without photoBase64, the same as on
        // failure.
        if (base64 != null) {
            payload["photoBase64"] = base64
        }
        result.success(
            JSONObject(payload).toString()
        )
    }

    override fun photoFetchFailed(error: PhotoFetchError) {
        if (!completed.compareAndSet(false, true)) return
        result.success(
            JSONObject(payload).toString()
        )
    }
}
