/*
 * Stand-in (README: Stand-ins): coil's request listener (onPhotoRequestFailed is onError).
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package imaging

import coil.request.ErrorResult
import coil.request.ImageRequest

interface RequestListener : coil.request.ImageRequest.Listener {
    fun onPhotoRequestFailed(request: ImageRequest, result: ErrorResult)

    override fun onError(request: ImageRequest, result: ErrorResult) = onPhotoRequestFailed(request, result)
}
