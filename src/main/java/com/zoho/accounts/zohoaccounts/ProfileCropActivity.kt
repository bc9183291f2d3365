package com.zoho.accounts.zohoaccounts

import Q.O_2
import Q.K0_2
import B.ContentRequest
import Y3.CropResultStore
import Z3.ImageLoader
import Z3.PhotoFetchError
import Z3.PhotoFetchListener
import app.compat.PhotoFetchTarget
import z1.h_2
import coil.memory.MemoryCache
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.media.session.b_2
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the image from the "imageUrl" extra for cropping and returns RESULT_OK or RESULT_CANCELED.
 */
class ProfileCropActivity : AppCompatActivity() {
    private var imageLoadingLibrary: ImageLoader = ImageLoader()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b_2.Y(window, false)
        setContentView(R.layout.activity_profile_crop)

        // Margins follow each insets dispatch: a left, b top, c right, d bottom.
        O_2.c(findViewById<View>(R.id.parent_view)) { v: View, windowInsets: K0_2 ->
            val insets = windowInsets.a.h(519)
            val mlp = v.layoutParams as ViewGroup.MarginLayoutParams
            mlp.leftMargin = insets.a
            mlp.bottomMargin = insets.d
            mlp.rightMargin = insets.c
            mlp.topMargin = insets.b
            v.layoutParams = mlp

            K0_2.b
        }

        val sendImage = findViewById<ImageView>(R.id.send_image)
        val cancelImage = findViewById<ImageView>(R.id.cancel_image)
        val cropProfileUi = findViewById<PhotoCropView>(R.id.crop_profile_ui)
        // Throws if the starter omits "imageUrl".
        val imageUrl: String = intent.getStringExtra("imageUrl")!!
        // Needs a signed-in user with a zuid, or `!!` throws.
        val contentRequest = ContentRequest(imageUrl,
            IAMOAuth2SDK.getInstance(this).currentUser?.zuid!!)
        val photoFetchCallback = object : PhotoFetchListener{
            override fun photoFetchComplete(bitmap: Bitmap?, isProfileChanged: Boolean) {
                cropProfileUi.setBitmap(bitmap)
            }

            // A failed fetch ends the screen as cancelled, so the caller never sees a crop.
            override fun photoFetchFailed(error: PhotoFetchError) {
                setResult(RESULT_CANCELED, intent)
                finish()
            }

            fun photoFetchInitiated(photo: Drawable?) {}
        }
        // Image request for imageUrl, cached under the URL and reported to photoFetchCallback
        val request = h_2(this)
        request.c = imageUrl
        request.t = 1
        request.u = 1
        request.v = 1
        request.f = MemoryCache.Key(imageUrl)
        request.g = imageUrl
        request.e = ContentRequest(photoFetchCallback, 16)
        request.d = PhotoFetchTarget(photoFetchCallback, 14)
        request.r = null
        request.s = null
        request.w = 0
        ImageLoader.loadRequest(this, request)
        // The crop goes through CropResultStore, not the intent; it is written before finish so
        // the caller can read it on RESULT_OK.
        sendImage.setOnClickListener {
            val sub = CropResultStore
            val subb = CropResultStore
            subb.bitmap = cropProfileUi.getBitmap()
            subb.rectF = cropProfileUi.getImageCoordinates()
            setResult(RESULT_OK, intent)
            finish()
        }

        cancelImage.setOnClickListener {
            setResult(RESULT_CANCELED, intent)
            finish()
        }
    }


}
