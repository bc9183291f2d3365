/*
 * Clips the image to a rounded shape. The shape is made of four cubic curves joining the midpoints
 * of the edges, with both control points of each curve on one view corner. For a 100×60 view the
 * path goes (0,30) to (50,60) via (0,60), to (100,30) via (100,60), to (50,0) via (100,0), and
 * back to (0,30) via (0,0).
 */
package com.zoho.zennonix.crosspromotion

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CrossPromoImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context,attrs) {

    /**
     * The path and the three points are reset and reused on every onDraw rather than allocated per
     * frame.
     */
    @JvmField
    val clipPath = Path()

    @JvmField
    val controlPointOne = PointF()

    @JvmField
    val controlPointTwo = PointF()

    @JvmField
    val endPoint = PointF()

    override fun onDraw(canvas: Canvas) {
        // Rebuilt each draw from the current width and height, so the shape follows size changes.
        clipPath.reset()
        clipPath.moveTo(0f, height / 2f)
        controlPointOne.set(0f, height.toFloat())
        controlPointTwo.set(0f, height.toFloat())
        endPoint.set(width / 2f, height.toFloat())
        clipPath.cubicTo(
            controlPointOne.x, controlPointOne.y,
            controlPointTwo.x, controlPointTwo.y,
            endPoint.x, endPoint.y
        )
        controlPointOne.set(width.toFloat(), height.toFloat())
        controlPointTwo.set(width.toFloat(), height.toFloat())
        endPoint.set(width.toFloat(), height / 2f)
        clipPath.cubicTo(
            controlPointOne.x, controlPointOne.y,
            controlPointTwo.x, controlPointTwo.y,
            endPoint.x, endPoint.y
        )
        controlPointOne.set(width.toFloat(), 0f)
        controlPointTwo.set(width.toFloat(), 0f)
        endPoint.set(width / 2f, 0f)
        clipPath.cubicTo(
            controlPointOne.x, controlPointOne.y,
            controlPointTwo.x, controlPointTwo.y,
            endPoint.x, endPoint.y
        )
        controlPointOne.set(0f, 0f)
        controlPointTwo.set(0f, 0f)
        endPoint.set(0f, height / 2f)
        clipPath.cubicTo(
            controlPointOne.x, controlPointOne.y,
            controlPointTwo.x, controlPointTwo.y,
            endPoint.x, endPoint.y
        )
        // The clip is set before super.onDraw, so the image is clipped. The background, which View
        // draws before onDraw, is not.
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
    }
}
