/*
 * Opens the feedback screen with extras about the current screen, and draws the window into a PNG
 * in the cache directory. Both read the current activity, device metadata and context from module.
 * savedRowId stays -1 until SendFeedbackTask stores a saved row id.
 */
package app.feedback.shake

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.DisplayMetrics

import androidx.lifecycle.f0_2

import core.ModuleBase
import app.feedback.data.FeedbackProvider

import com.zoho.zennonix.feedback.ZennonixFeedbackModuleImpl
import com.zoho.zennonix.feedback.ui.IZAFeedbackActivity

import java.io.File
import java.io.FileOutputStream

object FeedbackHelper {
    var isReady: Boolean = false
    internal val module = ZennonixFeedbackModuleImpl
    /**
     * Starts as NULL_PROVIDER, so invoking it returns null.
     */
    internal val defaultProvider: () -> FeedbackProvider? =
        FeedbackProviderLambda.NULL_PROVIDER
    internal var isShakeDialogShowing = false

    /**
     * rowIdKey is the key this id travels under in the worker input.
     */
    internal var savedRowId = -1
    internal val rowIdKey = "feedbackRowId"
    const val debugLogging: Boolean = true
    internal val analyticsEnabled get() = true

    const val shakeThresholdGravity = 1.5f

    internal fun startFeedbackActivity(activity: Activity, source: String, type: Int = 1) {
        val intent = Intent(activity, IZAFeedbackActivity::class.java)
        // Falls back to an empty name when no current activity is known.
        val screenName = module.getCurrentActivity()?.localClassName ?: ""

        intent.putExtra("previousScreenName", screenName)

        // The orientation's configuration code and the type go in as strings; e.g. type 1 becomes
        // "1".
        intent.putExtra("orientation", module.getDeviceMetaInfo().orientation.configurationCode.toString())

        intent.putExtra("source", source)
        intent.putExtra("type", type.toString())
        activity.startActivity(intent)
        module.getCurrentActivity()
    }

    internal fun captureScreenshot(activity: Activity): File? {
        return try {
            val displayMetrics = DisplayMetrics()

            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

            val bitmap = Bitmap.createBitmap(
                displayMetrics.widthPixels,
                displayMetrics.heightPixels,
                Bitmap.Config.ARGB_8888,
            )
            val canvas = Canvas(bitmap)
            val view = activity.window.decorView.rootView
            view.draw(canvas)

            // Each capture overwrites the same cache file, so only the latest screenshot is kept.
            val photoFile = File(module.getContext().cacheDir, "ExampleZennonixReportBug.png")
            FileOutputStream(photoFile).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.flush()
            }
            photoFile
        } catch (throwable: Throwable) {
            val message = "ZennonixFeedback: \n" + throwable.stackTraceToString()
            ModuleBase.activityListeners
            f0_2.n()
            null
        }
    }

    const val shakeCountToShowDialog = 3
}
