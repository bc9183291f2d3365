/*
 * Hosts an annotation screen for the image whose URI arrives as the intent data. Tool, clear and
 * smart-mask taps are routed to the view model of the IZAImageAnnotation view. The crop menu item
 * shows a non-cancelable progress dialog while saveAnnotatedImage runs on the IO dispatcher. The
 * screen finishes when there is no URI, when the bitmap cannot be loaded, or when the result data
 * turns null, and back returns RESULT_OK. The smart-mask button is shown only when ML Kit text
 * recognition or face detection classes can be loaded.
 */
package com.zoho.zennonix.feedback.ui

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import core.ContextWrapperFactory
import androidx.appcompat.app.AlertDialog
import androidx.activity.enableEdgeToEdge
import com.zoho.healthgrid.medscribe.R
import G4.saveAnnotatedImage
import G4.toggleSmartMask
import logging.LogFormat
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.f0_2
import androidx.lifecycle.lifecycleScope

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.zoho.zennonix.feedback.annotation.IZAImageAnnotation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IZAImageAnnotationActivity : AppCompatActivity() {
    private lateinit var linearLayout: LinearLayout
    private lateinit var toolbar: Toolbar
    internal lateinit var scribblingView: IZAImageAnnotation
    internal val undoHistory = ArrayList<Any>()
    internal val redoHistory = ArrayList<Any>()
    /**
     * Made visible only at the end of onCreate, when at least one ML Kit detector is present.
     */
    internal lateinit var  smartMask: ImageView
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ContextWrapperFactory.wrap(newBase))
    }

    private lateinit var radioLayout: LinearLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.izaanalytics_activity_image_annotation)

        linearLayout = findViewById(R.id.linearLayout)
        scribblingView = findViewById(R.id.scribblingView)
         smartMask = findViewById(R.id.smartMask)
        val rectangleIcon : ImageView = findViewById(R.id.rectangle)
        val arrowIcon : ImageView = findViewById(R.id.arrow)
        val blurIcon : ImageView = findViewById(R.id.blur)
        val scribblingIcon : ImageView = findViewById(R.id.scribble)
        val clearIcon : ImageView = findViewById(R.id.clear)
         radioLayout = findViewById(R.id.radioLayout)
        toolbar = findViewById(R.id.toolbar)
        val toolbarTitle : TextView = findViewById(R.id.toolbar_title)
        findViewById<ImageView>(R.id.toolbar_back_action).setOnClickListener {
            finish()
        }

        // Light status-bar icons off, through the insets controller of the running API level
        WindowCompat.getInsetsController(window, linearLayout).isAppearanceLightStatusBars = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        ViewCompat.setOnApplyWindowInsetsListener(linearLayout) { _, windowInsets ->
            windowInsets
        }
        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { _, windowInsets ->
            windowInsets
        }

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // The let block ends with observe, which returns Unit, so the elvis finish() fires only
        // when data is null. finish() does not return from onCreate, so the detector checks below
        // still run.
        intent?.data?.let {
            scribblingView.imageUri = it
            // If no bitmap can be made from the URI, this callback closes the screen.
            scribblingView.bitmapFromUriError = {
                finish()
            }
            // The observer is tied to this activity's lifecycle. A null value sets RESULT_CANCELED
            // and closes the screen; non-null values are ignored here.
            scribblingView.viewModel.getResultData().observe(this) {
                if(it == null){
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        } ?: finish() //If there is no bmpUri, close the window

        // When both checks are false, the smart-mask setup below is skipped and the button keeps
        // its layout visibility.
        if(!isTextRecognitionAvailable() && !isFaceDetectionAvailable()){
            return
        }
        smartMask.visibility = View.VISIBLE
        // updateSmartMask is called before isSmartMaskSelected is read, so the tint below reflects
        // the state after this call.
        scribblingView.viewModel.updateSmartMask(false, scribblingView.displayMetrics)
        // A selected mask is tinted with the secondary color, an unselected one with the primary
        // color.
        smartMask.setColorFilter(if(scribblingView.viewModel.isSmartMaskSelected())getThemeColor(false) else getThemeColor(true),PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * resolveAttribute is called with resolveRefs true, so references are followed to the final
     * value. An attribute missing from the theme leaves data at 0, which as a color is
     * transparent.
     */
    internal fun getThemeColor(primary: Boolean): Int {
        val themeTypedValue = TypedValue()
        if(primary)theme.resolveAttribute(R.attr.ZennonixFeedbackLongPressTitleTextColorPrimary, themeTypedValue, true)
        else theme.resolveAttribute(R.attr.ZennonixFeedbackLongPressTitleTextColorSecondary, themeTypedValue, true)
        return themeTypedValue.data
    }


    /**
     * The result is set before super, so it is already in place when the activity finishes.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    /**
     * The tool handlers pass the tapped view to selectTool, so the view decides which tool becomes
     * active.
     */
    fun onRectangleClicked(view: View){
        scribblingView.viewModel.selectTool(view)
    }

    fun onArrowClicked(view: View) {
        scribblingView.viewModel.selectTool(view)
    }

    fun onBlurClicked(view: View) {
        scribblingView.viewModel.selectTool(view)

    }

    fun onScribbleClicked(view: View) {
        scribblingView.viewModel.selectTool(view)

    }

    /**
     * invalidate forces a redraw, so the cleared state shows at once.
     */
    fun onClearClicked(view: View) {
        scribblingView.viewModel.clear()
        scribblingView.invalidate()

    }


    /**
     * The coroutine runs in lifecycleScope on Main, so it is cancelled if the activity is
     * destroyed.
     */
    fun onSmartMaskClicked(view: View){
        lifecycleScope.launch(Dispatchers.Main) {
            toggleSmartMask(this@IZAImageAnnotationActivity)
        }
    }


    /**
     * Builds a Material progress dialog first. If that throws, it falls back to an AppCompat
     * AlertDialog with a plain ProgressBar tinted from the same theme attribute.
     */
    private fun onCropClicked() {
        val progressDialog = try {
            val progressView = layoutInflater.inflate(R.layout.izaanalytics_progress_dialog_circular_ui, null)
            val progress = progressView.findViewById<CircularProgressIndicator>(R.id.progress)
            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.izaanalyticsFeedbackProgressTrackColor, typedValue, true)
            progress.setTrackColor(typedValue.data)
            val builder = MaterialAlertDialogBuilder(this, 0)
            // Sets the dialog view and makes it non-cancelable
            builder.setView(progressView)
            builder.setCancelable(false)
            builder.create()
        }
        catch (e : Exception){
            LogFormat.format("ZennonixFeedback:\n ", e.stackTraceToString(), "message")
            f0_2.n()
            // The fallback inflates a different layout, whose progress view is a ProgressBar, not
            // a CircularProgressIndicator.
            val progressView = layoutInflater.inflate(R.layout.izaanalytics_progress_dialog_circular_primary_color_ui, null)
            val progress = progressView.findViewById<ProgressBar>(R.id.progress)
            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.izaanalyticsFeedbackProgressTrackColor, typedValue, true)
            progress.indeterminateTintList = ColorStateList.valueOf(typedValue.data)
            val builder = AlertDialog.Builder(this)
            // Sets the dialog view and makes it non-cancelable
            builder.setView(progressView)
            builder.setCancelable(false)
            builder.create()
        }
        // The dialog is shown on the main thread before the background work starts and is handed
        // to saveAnnotatedImage.
        progressDialog.show()

        // Saving runs on the IO dispatcher inside lifecycleScope, so it is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            saveAnnotatedImage(this@IZAImageAnnotationActivity,progressDialog)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.izaanalytics_menu_annotation_activity, menu)
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.ZennonixFeedbackTheme_ToastBackground, typedValue, true)

        // The safe calls skip tinting when the menu has no crop item or the item has no icon.
        menu.findItem(R.id.crop_item)?.icon?.setColorFilter(PorterDuffColorFilter(typedValue.data, PorterDuff.Mode.SRC_ATOP))

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Crop and home consume the event by returning true; every other item goes to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.crop_item -> {
                onCropClicked()
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    companion object {
        /**
         * Both classes must load. A missing library makes Class.forName throw
         * ClassNotFoundException, which is caught here, logged, and turned into false.
         */
        fun isTextRecognitionAvailable(): Boolean = try {
            Class.forName("com.google.mlkit.vision.text.TextRecognition")
            Class.forName("com.google.mlkit.vision.text.TextRecognizer")
            true
        }catch (e : Exception){
            LogFormat.format("ZennonixFeedback:\n ", e.stackTraceToString(), "message")
            f0_2.n()
            false
        }
        /**
         * Works like the text check, but for the face detection classes.
         */
        fun isFaceDetectionAvailable(): Boolean = try {
            Class.forName("com.google.mlkit.vision.face.FaceDetection")
            Class.forName("com.google.mlkit.vision.face.FaceDetector")
            true
        }catch (e : Exception){
            LogFormat.format("ZennonixFeedback:\n ", e.stackTraceToString(), "message")
            f0_2.n()
            false
        }

    }
}
