/*
 * Acts as the bound ViewPager's OnPageChangeListener: it keeps currentPage and pageCount in step
 * and forwards every callback to an optional second listener. Horizontal drags on the indicator
 * are turned into fake drags of the pager. Size comes from lineWidth and gapWidth, and only
 * currentPage survives a save and restore of state. setViewPager or bindViewPager must be called
 * before setCurrentItem; until then, nothing is drawn.
 */
package com.torravex.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Draws one circle per page; the current page's circle is larger and uses the
 * selected color. In line style a line whose length follows the current page
 * is drawn instead.
 */
public class CirclePageIndicator extends View implements
        ViewPager.OnPageChangeListener {
    private static final int defaultColor = Color.parseColor("#848484");

    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private int currentPage;
    private int pageCount;
    private boolean isDragging;
    private boolean centered = false;
    private int touchSlop;
    /**
     * -1 and INVALID_POINTER_ID mark that no gesture is being tracked.
     */
    private float lastTouchX = -1;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private boolean drawAsLine = false;

	// 线宽
	private float lineWidth;
	// 间隙
	private float gapWidth;
    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
		// In layout-editor preview this setup is skipped, so lineWidth, gapWidth and touchSlop
		// stay at zero and the paints keep their default colours.
		if (!isInEditMode()) {
			Resources resources = getResources();
			lineWidth = dpToPx(resources, 2);
			gapWidth = dpToPx(resources, 6);
			setStrokeWidth(dpToPx(resources, 2));
			this.unselectedPaint.setColor(defaultColor);
			this.selectedPaint.setColor(Color.WHITE);

			ViewConfiguration configuration = ViewConfiguration.get(context);
			touchSlop = ViewConfigurationCompat
					.getScaledPagingTouchSlop(configuration);
		}
    }

    /**
     * Truncates rather than rounds: 2dp at density 2.625 is 5.25, giving 5.
     */
    public static int dpToPx(Resources resources, int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return (int) px;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedPaint.setColor(unselectedColor);
        invalidate();
    }

    public void setStyle(boolean drawAsLine) {
        this.drawAsLine = drawAsLine;
        invalidate();
    }

    public int getUnselectedColor() {
        return unselectedPaint.getColor();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedPaint.setColor(selectedColor);
        invalidate();
    }

    public int getSelectedColor() {
        return selectedPaint.getColor();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public float getLineWidth() {
        return this.lineWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.selectedPaint.setStrokeWidth(strokeWidth);
        this.unselectedPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public float getStrokeWidth() {
        return selectedPaint.getStrokeWidth();
    }

    public void setGapWidth(float gapWidth) {
		this.gapWidth = gapWidth;
        invalidate();
    }

    public float getGapWidth() {
        return gapWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewPager == null || pageCount == 0)
            return;

        // An out-of-range page is clamped to the last one. setCurrentItem invalidates the view, so
        // the real drawing happens on the next pass.
        if (currentPage >= pageCount) {
            setCurrentItem(pageCount - 1);
            return;
        }

		// width is the space taken by one slot. For 3 pages with lineWidth 4 and gapWidth 12,
		// width = 16 and totalWidth = 3·16 − 12 = 36.
		final float width = lineWidth + gapWidth;
		final float totalWidth = pageCount * width - gapWidth;
		final float paddingTop = getPaddingTop();
		final float paddingStart = getPaddingLeft();
		final float paddingEnd = getPaddingRight();
		final float paddingBottom = getPaddingBottom();

		// top is the vertical centre of the area inside the padding.
		final float top = paddingTop + ((getHeight() - paddingTop - paddingBottom) / 2);

		float left = paddingStart;
		if (centered) {
			left += ((getWidth() - paddingStart - paddingEnd - totalWidth) / 2);
		}

		if (!drawAsLine) {
			for (int iLoop = 0; iLoop < pageCount; iLoop++) {
				float childLineWidth = lineWidth;
				if (iLoop != currentPage) {
					childLineWidth = childLineWidth * 2 / 3;
				}
				// Circles are placed from the right edge, and a larger left moves them leftward.
				// Example: width 100, lineWidth 4, gapWidth 12, 3 pages, left 0, current page 1.
				// Page 0 has radius 2.67 and cx = 100 − (32 + 2.67) − 1.33 = 64. Page 1 has cx =
				// 100 − 20 − 1.33 = 78.67. Page 2 has cx = 100 − 2.67 − 1.33 = 96.
				float cx = getWidth() - ((pageCount - iLoop - 1) * width + left + childLineWidth) - lineWidth / 3;
				// The larger current circle is shifted right by lineWidth/4 unless it is the first
				// one.
				if (iLoop == currentPage && iLoop > 0) {
					cx = cx + lineWidth / 4;
				}
				canvas.drawCircle(cx,
						top, childLineWidth,
						iLoop == currentPage ? selectedPaint : unselectedPaint);
			}
		} else {
			// The line grows with the page: page 2 with lineWidth 4 draws from x = 0 to x = 12.
			float dividerHeight = (currentPage + 1) * lineWidth;
			canvas.drawLine(0, top, dividerHeight, top, unselectedPaint);
		}
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touch handling in View itself, such as a click listener, takes priority over dragging
        // the pager.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        if ((viewPager == null) || (pageCount == 0)) {
            return false;
        }

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastTouchX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                final float x = MotionEventCompat.getX(ev, pointerIndex);
                final float deltaX = x - lastTouchX;

                if (!isDragging) {
                    // Dragging starts only once the finger has moved more than the paging touch
                    // slop since the last recorded x.
                    if (Math.abs(deltaX) > touchSlop) {
                        isDragging = true;
                    }
                }

                if (isDragging) {
                    lastTouchX = x;
                    // If beginFakeDrag refuses, for example while the user is already dragging the
                    // pager, the move is dropped.
                    if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
                        viewPager.fakeDragBy(deltaX);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (viewPager.isFakeDragging())
                    viewPager.endFakeDrag();
                break;

            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                lastTouchX = MotionEventCompat.getX(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            // When the active pointer lifts, tracking switches to the other of the first two
            // pointers, and lastTouchX is re-read from it so the next delta does not jump.
            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                lastTouchX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setViewPager(ViewPager viewPager) {
        // The page count is read once here; the adapter must not be null.
        bindViewPager(viewPager,
                viewPager.getCurrentItem(), viewPager.getAdapter().getCount());
    }

    public void bindViewPager(ViewPager view, int initialPosition, int pageCount) {
        // Binding the same pager again does nothing, so a changed page count is not picked up this
        // way.
        if (this.viewPager != view) {
            if (this.viewPager != null) {
                this.viewPager.setOnPageChangeListener(null);
            }

            if (view.getAdapter() == null) {
                throw new IllegalStateException(
                        "ViewPager does not have adapter instance.");
            }

            this.viewPager = view;
            // This replaces any listener set through the pager's setOnPageChangeListener; to
            // receive callbacks, use this class's setOnPageChangeListener instead.
            this.viewPager.setOnPageChangeListener(this);
            this.currentPage = initialPosition;
            this.pageCount = pageCount;

            invalidate();
        }
    }


    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        // Indexes past the end wrap around: item 5 with 3 pages becomes 2.
        if (item >= pageCount) item = item % pageCount;
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (pageListener != null) {
            // Positions are wrapped the same way before forwarding: position 9 with 4 pages
            // becomes 1.
            if (pageCount > 0 && position >= pageCount) position = position % pageCount;
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageCount > 0 && position >= pageCount) position = position % pageCount;
        currentPage = position;
        invalidate();

        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    /**
     * This is a second listener that receives the callbacks after wrapping; it is not registered
     * on the pager.
     */
    public void setOnPageChangeListener(
            ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        float result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // An unbound indicator takes whatever size the spec offers.
        if (specMode == MeasureSpec.EXACTLY || viewPager == null) {
            result = specSize;
        } else {
            final int count = pageCount;
            // Content width is padding + count·lineWidth + (count − 1)·gapWidth: 3 pages with 4
            // and 12 and no padding gives 36.
            result = getPaddingLeft()
                    + getPaddingRight()
                    + (count * lineWidth);
			result += (count - 1) * gapWidth;
            // AT_MOST caps the width at the offered size.
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return (int) Math.ceil(result);
    }

    private int measureHeight(int measureSpec) {
        float result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Height is the line's stroke width, or the circle diameter, plus vertical padding.
            result = (drawAsLine ? selectedPaint.getStrokeWidth() : 2 * lineWidth) + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return (int) Math.ceil(result);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must come from onSaveInstanceState below, or the cast fails.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        // Only currentPage is restored; the pager binding and pageCount are not.
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }

    /**
     * The parcel holds the superclass state followed by a single int for currentPage, read back in
     * the same order.
     */
    static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new SavedStateCreator();
        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }

        /** Rebuilds the state through the Parcel constructor. */
        static class SavedStateCreator implements Creator<SavedState> {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        }
    }
}
