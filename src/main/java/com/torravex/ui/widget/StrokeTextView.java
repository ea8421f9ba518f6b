/*
 * Draws outlined text by stacking a second TextView, whose paint strokes in a set color and width,
 * beneath this view's normal fill. Layout params, measuring and layout are passed on to that
 * overlay, and the text is copied into it during measure and draw so both show the same string in
 * the same box. The overlay is drawn first, so the filled glyphs cover the inner half of the
 * stroke.
 */
package com.torravex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class StrokeTextView extends TextView {
    /**
     * Built in every constructor from the same context and attributes, so it takes the same XML
     * text settings as this view.
     */
    private TextView strokeOverlay = null;
    //描边宽度
    private int strokeWidth = 6;
    //  描边颜色
        private int strokeColor = Color.parseColor("#7f4704");


    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeOverlay = new TextView(context, attrs, defStyle);
        applyStrokeStyle();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeOverlay = new TextView(context, attrs);
        applyStrokeStyle();
    }

    public StrokeTextView(Context context) {
        super(context);
        strokeOverlay = new TextView(context);
        applyStrokeStyle();
    }

    /**
     * Only stores the value; applyStrokeStyle must run again for it to reach the overlay's paint.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Only stores the color; the overlay changes only on the next applyStrokeStyle call.
     */
    public void setStrokeColor(int strokeStroke) {
        this.strokeColor = strokeStroke;
    }

    // 设置描边效果
    public void applyStrokeStyle() {
        TextPaint strokePaint = strokeOverlay.getPaint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokeOverlay.setTextColor(strokeColor);
        // Gravity is copied only here, so a later setGravity on this view needs another
        // applyStrokeStyle call.
        strokeOverlay.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Same params keep the overlay sized like this view.
        strokeOverlay.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text = strokeOverlay.getText();
        // The overlay's text is copied from this view on every measure and in onDraw, which keeps
        // the outline in step after setText.
        if (text == null || !text.equals(getText())) {
            strokeOverlay.setText(getText());
            // Schedules a redraw so the new outline text shows.
            postInvalidate();
        }
        // Same measure specs, so the overlay's measured size matches this view's.
        strokeOverlay.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Given the same bounds, so the outline lines up with the filled text.
        strokeOverlay.layout(left, top, right, bottom);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // setText on a view of fixed size redraws without a new measure, so the text is copied here
        // as well.
        CharSequence text = strokeOverlay.getText();
        // A null overlay text also forces a copy.
        if (text == null || !text.equals(getText())) {
            strokeOverlay.setText(getText());
        }
        // 绘制描边
        strokeOverlay.draw(canvas);
        // 绘制字体
        super.onDraw(canvas);
    }

   }
