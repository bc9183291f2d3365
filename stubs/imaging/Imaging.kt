/*
 * Stand-in (README: Stand-ins): coil's image request and error result, and the request listener (onPhotoRequestFailed is onError).
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package imaging

typealias ImageRequest = coil.request.ImageRequest

typealias ErrorResult = coil.request.ErrorResult

interface RequestListener : coil.request.ImageRequest.Listener {
    fun onPhotoRequestFailed(request: ImageRequest, result: ErrorResult)

    override fun onError(request: ImageRequest, result: ErrorResult) = onPhotoRequestFailed(request, result)
}
