package com.quasalix.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView that shows its picture clipped to the largest circle fitting inside its padding,
 * e.g. a head or shop logo. The scale type still places the picture before it is clipped.
 */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr) {

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    override fun onDraw(canvas: Canvas) {
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val radius = Math.min(contentWidth, contentHeight) / 2f
        if (drawable == null || radius <= 0f) {
            super.onDraw(canvas)
            return
        }

        // The picture is drawn into its own layer, then only the pixels under the circle are kept.
        @Suppress("DEPRECATION")
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        super.onDraw(canvas)
        canvas.drawCircle(paddingLeft + contentWidth / 2f, paddingTop + contentHeight / 2f, radius, maskPaint)
        canvas.restoreToCount(layer)
    }
}
