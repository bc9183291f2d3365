/*
 * A custom View for drawing annotations over an image; it forwards drawing, layout and touch
 * handling to an activity-scoped IZAImageAnnotationViewModel, which owns the paints, the gesture
 * detector and the bitmap state. The init block wires the view model with the context, a gesture
 * detector bound to this view, and the styled attributes. onLayout then calls viewModel.init with
 * imageUri, so imageUri should be set before layout. The edited image is read back through
 * bitmapOfZAImageAnnotation.
 */
package com.zoho.zennonix.feedback.annotation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.f0_2
import annotationtools.AnnotationGestureListener
import annotationtools.AnnotationViewModelCreator
import annotationtools.AnnotationViewModelFactory
import annotationtools.BitmapCaptureCallback
import feedbackcore.AnnotationStyleable
import android.view.GestureDetector

/**
 * Must be inflated with an AppCompatActivity context; the cast in init throws ClassCastException
 * otherwise. The view model is scoped to that activity, so it outlives this view across
 * configuration changes.
 */
internal class IZAImageAnnotation(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {
    /**
     * This is read only in onLayout, so a new value takes effect on the next layout pass.
     */
    var imageUri: Uri? = null
    internal val displayMetrics = DisplayMetrics()
    var viewModel: IZAImageAnnotationViewModel
    /**
     * The same callback is passed to the view model on both init and draw; by default it does
     * nothing.
     */
    var bitmapFromUriError: () -> Unit = {}

    init {

        viewModel = (context as AppCompatActivity).run {
            ViewModelProvider(this, AnnotationViewModelFactory(AnnotationViewModelCreator())).get(
                IZAImageAnnotationViewModel::class.java)
        }
        //getting the res metrics
        context.windowManager.defaultDisplay.getMetrics(
            displayMetrics
        )
        //initialize the gesture detector
        viewModel.gestureDetector = GestureDetector(context, AnnotationGestureListener(this))
        viewModel.initContext(context)
        // The TypedArray from obtainStyledAttributes is handed to the view model, and onLayout
        // later calls recycle on viewModel.toolAttributes.
        viewModel.initToolAttributes(context.theme.obtainStyledAttributes(attributeSet, AnnotationStyleable.attrs, 0, 0))

    }

    override fun onDraw(canvas: Canvas) {
        viewModel.onDraw(canvas, bitmapFromUriError)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // onLayout can run many times, so viewModel.init is called again with the current imageUri
        // on every layout pass.
        viewModel.init(this, imageUri, bitmapFromUriError)
        try {
            // Because this runs on every layout, recycle may be called on an array that is already
            // recycled, which can throw. The catch keeps layout going when that happens.
            viewModel.toolAttributes?.recycle()
        } catch (e: Exception) {
            f0_2.n()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        viewModel.onTouchEvent(
            event
        )
        // Redraws after every event so that changes made by the view model appear. Returning true
        // claims the whole gesture, so later move and up events reach this view.
        invalidate()
        return true
    }

    fun setRectanglePaintProperties(color: Int) {
        viewModel.mRectanglePaint.apply {
            this.color = color
            style = Paint.Style.STROKE
        }
    }

    fun setScribblePaintProperties(color: Int) {
        viewModel.mScribblePaint.apply {
            this.color = color
            style = Paint.Style.STROKE
        }
    }

    /**
     * Arrows are filled, while rectangles and scribbles are stroked.
     */
    fun setArrowPaintProperties(color: Int) {
        viewModel.mArrowPaint.apply {
            this.color = color
            style = Paint.Style.FILL
        }
    }

    val bitmapOfZAImageAnnotation: Bitmap
        get() {
            return viewModel.getBitmapEdited(displayMetrics, BitmapCaptureCallback(this, 0))
        }

}
