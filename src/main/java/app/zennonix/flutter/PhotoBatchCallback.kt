/*
 * Records one entry's photo for a batch of signed-in users. A shared countdown tracks the open
 * fetches, and the callback that takes it to zero sends the list through sendSignedInUsers.
 */
package app.zennonix.flutter

import android.graphics.Bitmap
import photo.PhotoFetchError
import photo.PhotoFetchListener
import io.flutter.plugin.common.MethodChannel
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class PhotoBatchCallback(
    private val bridge: SsoMethodChannelHandler,
    private val photos: ArrayList<MutableMap<String, Any?>>,
    private val index: Int,
    private val pendingCount: AtomicInteger,
    private val done: AtomicBoolean,
    private val entries: List<*>,
    private val result: MethodChannel.Result
) : PhotoFetchListener {
    override fun photoFetchComplete(bitmap: Bitmap?, isDefaultPhoto: Boolean) {
        val base64 = bridge.encodeBitmapToBase64(bitmap)
        if (base64 != null) {
            // A null encoding leaves the entry without a photoBase64 key.
            photos[index]["photoBase64"] = base64
        }
        if (pendingCount.decrementAndGet() == 0) {
            bridge.sendSignedInUsers(done, photos, entries, result)
        }
    }

    override fun photoFetchFailed(error: PhotoFetchError) {
        // Failures count down too, so with a count of 3 the third callback of either kind sends
        // the list.
        if (pendingCount.decrementAndGet() == 0) {
            bridge.sendSignedInUsers(done, photos, entries, result)
        }
    }
}
