package com.quasalix.core.ui.widget

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * An image that zooms between its fitted size and four times that with a pinch.
 */
class ImageViewerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    private var scale = 1f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val newScale = Math.max(1f, Math.min(4f, scale * detector.scaleFactor))
            val factor = newScale / scale
            scale = newScale
            val matrix = Matrix(imageMatrix)
            matrix.postScale(factor, factor, detector.focusX, detector.focusY)
            scaleType = ScaleType.MATRIX
            imageMatrix = matrix
            return true
        }
    })

    /**
     * Whether the zoomed image reaches past the view on that side, as View.canScrollHorizontally:
     * a positive direction asks about the right edge. ImageViewerPager pages only when it can't.
     */
    fun canScrollBy(direction: Int): Boolean {
        val image = drawable
        if (scale <= 1f || image == null) return false
        val bounds = RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat())
        imageMatrix.mapRect(bounds)
        return if (direction > 0) bounds.right > width else bounds.left < 0
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        return scaleDetector.isInProgress || super.onTouchEvent(event) || event.actionMasked == MotionEvent.ACTION_DOWN
    }
}
