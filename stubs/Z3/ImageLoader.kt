/*
 * Stand-in (README: Stand-ins) for the sign-in SDK's image loading, which runs a coil request.
 * Declared under the obfuscated name the code uses; nothing that the app's jobs run reaches it.
 */
package Z3

import android.content.Context
import coil.request.ImageRequest

class ImageLoader {
    companion object {
        @JvmStatic fun loadRequest(context: Context, request: ImageRequest.Builder) {
            coil.ImageLoader.Builder(context).build().enqueue(request.build())
        }
    }
}
