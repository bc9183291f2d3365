/*
 * Stand-in (README: Stand-ins) for the parts of the sign-in SDK that only its own unreached screens
 * name (Google sign-in, the privacy-policy dialog, the profile-photo crop screen), with only the
 * members they call and plain bodies.
 */
package com.zoho.accounts.zohoaccounts

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/** Exchanges a Google server auth code for a token: here, a local sign-in. */
class AccountsHandler(private val context: Context) {
    fun getAuthTokenForGoogleNative(activity: Activity, callback: IAMTokenCallback?, authCode: String) {
        if (callback != null) IAMOAuth2SDK.getInstance(context).presentLoginScreen(activity, callback)
    }

    companion object {
        fun getInstance(context: Context) = AccountsHandler(context)
    }
}

object PreferenceHelper {
    fun setBooleanIntoStoredPref(context: Context, key: String, value: Boolean) =
        context.getSharedPreferences("sign_in_accounts", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
}

interface PrivacyPolicyScreenCallback {
    fun onAccepted()
    fun onRejected()
    fun onDismissed()
}

/** The chooser as a sheet; it opens the SDK's account chooser once shown. */
class AccountChooserBottomSheetDialog : DialogFragment() {
    private var callback: IAMTokenCallback? = null

    override fun onStart() {
        super.onStart()
        callback?.let { IAMOAuth2SDK.getInstance(requireContext()).presentAccountChooser(requireActivity(), it) }
        dismiss()
    }

    companion object {
        fun newInstance(activity: FragmentActivity, callback: IAMTokenCallback?) =
            AccountChooserBottomSheetDialog().also { it.callback = callback }
    }
}

/** Shows a photo to crop; the crop is the whole photo. */
class PhotoCropView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var bitmap: Bitmap? = null

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        invalidate()
    }

    fun getBitmap(): Bitmap? = bitmap

    fun getImageCoordinates() = RectF(0f, 0f, (bitmap?.width ?: 0).toFloat(), (bitmap?.height ?: 0).toFloat())
}
