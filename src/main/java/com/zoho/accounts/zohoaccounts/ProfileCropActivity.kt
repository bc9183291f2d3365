/*
 * Loads the image named by the imageUrl intent extra into a PhotoCropView and lets the user
 * confirm or cancel the crop. The crop view gets its bitmap only through the fetch listener, once
 * the image request completes. Confirming stores the bitmap and its coordinates in CropResultStore
 * and returns RESULT_OK with the incoming intent. Cancelling, or a failed fetch, returns
 * RESULT_CANCELED.
 */
package com.zoho.accounts.zohoaccounts

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import B.ContentRequest
import Y3.CropResultStore
import Z3.ImageLoader
import photo.PhotoFetchError
import photo.PhotoFetchListener
import app.compat.MultiTypeHandler
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.zoho.healthgrid.medscribe.R
import coil.memory.MemoryCache
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class ProfileCropActivity : AppCompatActivity() {
    private var imageLoadingLibrary: ImageLoader = ImageLoader()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws edge to edge; the insets listener below turns the system bar sizes into
        // margins so the parent view stays clear of the bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_profile_crop)

        // Margins follow each insets dispatch of the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.parent_view)) { v: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val mlp = v.layoutParams as ViewGroup.MarginLayoutParams
            mlp.leftMargin = insets.left
            mlp.bottomMargin = insets.bottom
            mlp.rightMargin = insets.right
            mlp.topMargin = insets.top
            v.layoutParams = mlp

            // Consuming the insets stops them from being dispatched further to child views.
            WindowInsetsCompat.CONSUMED
        }

        val sendImage = findViewById<ImageView>(R.id.send_image)
        val cancelImage = findViewById<ImageView>(R.id.cancel_image)
        val cropProfileUi = findViewById<PhotoCropView>(R.id.crop_profile_ui)
        // Throws if the caller did not supply the imageUrl extra.
        val imageUrl: String = intent.getStringExtra("imageUrl")!!
        // Requires a current user with a zuid; otherwise this throws before any loading starts.
        val contentRequest = ContentRequest(imageUrl,
            IAMOAuth2SDK.getInstance(this).currentUser?.zuid!!)
        val photoFetchCallback = object : PhotoFetchListener{
            override fun photoFetchComplete(bitmap: Bitmap?, isProfileChanged: Boolean) {
                // The bitmap is passed to the crop view as received, null included.
                cropProfileUi.setBitmap(bitmap)
            }

            override fun photoFetchFailed(error: PhotoFetchError) {
                // Any fetch failure ends the activity as a cancellation, and no error detail is
                // passed back.
                setResult(RESULT_CANCELED, intent)
                finish()
            }

            fun photoFetchInitiated(photo: Drawable?) {}
        }
        // Image request for imageUrl, cached under the URL and reported to photoFetchCallback
        val request = ImageRequest.Builder(this)
        request.data(imageUrl)
        request.memoryCachePolicy(CachePolicy.ENABLED)
        request.diskCachePolicy(CachePolicy.ENABLED)
        request.networkCachePolicy(CachePolicy.ENABLED)
        // Memory and disk cache keys are both the URL, so a later request for the same URL can be
        // served from either cache.
        request.memoryCacheKey(MemoryCache.Key(imageUrl))
        request.diskCacheKey(imageUrl)
        // The same fetch listener backs both the request listener and the target, each wrapped in
        // its own handler.
        request.listener(MultiTypeHandler(photoFetchCallback, 16))
        request.target(MultiTypeHandler(photoFetchCallback, 14))
        ImageLoader.loadRequest(this, request)
        sendImage.setOnClickListener {
            // The returned intent carries no crop data; callers read the bitmap and rectangle from
            // CropResultStore after RESULT_OK.
            CropResultStore.bitmap = cropProfileUi.getBitmap()
            CropResultStore.rectF = cropProfileUi.getImageCoordinates()
            setResult(RESULT_OK, intent)
            finish()
        }

        cancelImage.setOnClickListener {
            setResult(RESULT_CANCELED, intent)
            finish()
        }
    }


}
