/*
 * The annotation view's state: the image (fitted into the view), the tool chosen and the marks drawn
 * with it (rectangle, arrow, blur, scribble), and the smart mask (boxes over found text and faces).
 * Marks are kept in view coordinates; the saved image maps them back onto the image's pixels.
 */
package com.zoho.zennonix.feedback.annotation

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.f0_2
import com.zoho.healthgrid.medscribe.R
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

internal class IZAImageAnnotationViewModel : ViewModel() {
    private class Mark(val tool: Int, val path: Path, val rect: RectF)

    lateinit var gestureDetector: GestureDetector
    var toolAttributes: TypedArray? = null
    val mRectanglePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val mScribblePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val mArrowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val maskPaint = Paint().apply { color = Color.BLACK }
    private lateinit var context: Context
    private var bitmap: Bitmap? = null
    private val imageRect = RectF()
    private val marks = ArrayList<Mark>()
    private var tool = R.id.rectangle
    private var smartMask = false
    /** The smart mask's boxes, in the image's pixels. */
    val maskPaths = ArrayList<Path>()
    private val resultData = MutableLiveData<Bitmap?>()

    fun initContext(context: Context) {
        this.context = context.applicationContext
    }

    fun initToolAttributes(attributes: TypedArray) {
        toolAttributes = attributes
        val stroke = attributes.getDimension(R.styleable.IZAImageAnnotation_annotationStrokeWidth, 6f)
        mRectanglePaint.apply { color = attributes.getColor(R.styleable.IZAImageAnnotation_rectangleColor, Color.RED); style = Paint.Style.STROKE; strokeWidth = stroke }
        mScribblePaint.apply { color = attributes.getColor(R.styleable.IZAImageAnnotation_scribbleColor, Color.RED); style = Paint.Style.STROKE; strokeWidth = stroke }
        mArrowPaint.apply { color = attributes.getColor(R.styleable.IZAImageAnnotation_arrowColor, Color.RED); style = Paint.Style.FILL; strokeWidth = stroke }
    }

    /** Loads the image once, scaled down to the view; a failure calls onError and posts null. */
    fun init(view: View, uri: Uri?, onError: () -> Unit) {
        if (bitmap != null || uri == null || view.width == 0 || view.height == 0) return
        try {
            val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            options.inSampleSize = com.zoho.zennonix.feedback.ui.ZennonixFeedbackViewModel.calculateInSampleSize(options, view.width, view.height)
            options.inJustDecodeBounds = false
            val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)!!
            // Fitted into the view, centred, keeping its aspect.
            val scale = minOf(view.width.toFloat() / image.width, view.height.toFloat() / image.height)
            val left = (view.width - image.width * scale) / 2
            val top = (view.height - image.height * scale) / 2
            imageRect.set(left, top, left + image.width * scale, top + image.height * scale)
            bitmap = image
            resultData.value = image
        } catch (e: Exception) {
            f0_2.n()
            resultData.value = null
            onError()
        }
    }

    fun onDraw(canvas: Canvas, onError: () -> Unit) {
        canvas.drawBitmap(bitmap ?: return, null, imageRect, null)
        drawMarks(canvas)
    }

    /** Draws the marks (and the mask) over the image as the view shows it. */
    fun drawMarks(canvas: Canvas) {
        val image = bitmap ?: return
        for (mark in marks) when (mark.tool) {
            R.id.rectangle -> canvas.drawRect(RectF(mark.rect).apply { sort() }, mRectanglePaint)
            R.id.scribble -> canvas.drawPath(mark.path, mScribblePaint)
            R.id.arrow -> drawArrow(canvas, mark.rect)
            R.id.blur -> drawBlur(canvas, image, mark.rect)
        }
        if (smartMask) {
            val toView = Matrix().apply { setRectToRect(RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()), imageRect, Matrix.ScaleToFit.FILL) }
            maskPaths.forEach { canvas.drawPath(Path(it).apply { transform(toView) }, maskPaint) }
        }
    }

    /** A line from the mark's start (left, top) to its end (right, bottom), with a head at the end. */
    private fun drawArrow(canvas: Canvas, line: RectF) {
        canvas.drawLine(line.left, line.top, line.right, line.bottom, mArrowPaint)
        val angle = atan2(line.bottom - line.top, line.right - line.left)
        val size = mArrowPaint.strokeWidth * 4
        val head = Path().apply {
            moveTo(line.right, line.bottom)
            lineTo(line.right - size * cos(angle - 0.5f), line.bottom - size * sin(angle - 0.5f))
            lineTo(line.right - size * cos(angle + 0.5f), line.bottom - size * sin(angle + 0.5f))
            close()
        }
        canvas.drawPath(head, mArrowPaint)
    }

    /** The part of the image under the mark, drawn in coarse blocks. */
    private fun drawBlur(canvas: Canvas, image: Bitmap, area: RectF) {
        val shown = RectF(area).apply { sort() }
        if (!shown.intersect(imageRect)) return
        val scale = image.width / imageRect.width()
        val source = Rect(((shown.left - imageRect.left) * scale).toInt(), ((shown.top - imageRect.top) * scale).toInt(),
            ((shown.right - imageRect.left) * scale).toInt(), ((shown.bottom - imageRect.top) * scale).toInt())
        if (source.width() < 1 || source.height() < 1) return
        val part = Bitmap.createBitmap(image, source.left, source.top, source.width(), source.height())
        val blocks = Bitmap.createScaledBitmap(part, maxOf(1, source.width() / 16), maxOf(1, source.height() / 16), true)
        canvas.drawBitmap(blocks, null, shown, null)
    }

    fun onTouchEvent(event: MotionEvent) {
        gestureDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> marks += Mark(tool, Path().apply { moveTo(event.x, event.y) }, RectF(event.x, event.y, event.x, event.y))
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> marks.lastOrNull()?.let {
                it.path.lineTo(event.x, event.y)
                it.rect.right = event.x
                it.rect.bottom = event.y
            }
        }
    }

    /**
     * The image with the marks, at the image's own size: the capture callback draws the marks on a
     * canvas mapped from the view onto the image.
     */
    fun getBitmapEdited(displayMetrics: DisplayMetrics, captureCallback: (Canvas) -> Unit): Bitmap {
        val image = bitmap!!
        val edited = image.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(edited)
        canvas.concat(Matrix().apply { setRectToRect(imageRect, RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()), Matrix.ScaleToFit.FILL) })
        captureCallback(canvas)
        return edited
    }

    fun getResultData(): LiveData<Bitmap?> = resultData

    fun isSmartMaskSelected() = smartMask

    /** The tool whose button was clicked (its view id). */
    fun selectTool(view: View) {
        tool = view.id
    }

    fun updateSmartMask(selected: Boolean, displayMetrics: DisplayMetrics) {
        smartMask = selected
    }

    fun clear() {
        marks.clear()
        smartMask = false
    }

    fun currentBitmap(): Bitmap? = bitmap
}
