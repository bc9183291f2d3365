/*
 * Stand-in (README: Stand-ins) for the sign-in SDK's user-photo listener and its error.
 */
package photo

import android.graphics.Bitmap

interface PhotoFetchListener {
    fun photoFetchComplete(bitmap: Bitmap?, isDefaultPhoto: Boolean)
    fun photoFetchFailed(error: PhotoFetchError)
}

enum class PhotoFetchError { PHOTO_FETCH_FAILED }
