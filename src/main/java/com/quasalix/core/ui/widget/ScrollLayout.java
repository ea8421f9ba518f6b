/*
 * Scrolls the content so that a chosen view sits one fixed dimension below this ScrollView's top.
 * It does this when a finger lifts off that view, and again whenever the layout's height shrinks
 * or stays the same. bindScrollTriggers installs the touch listeners, which record the last
 * touched view for onSizeChanged to reuse.
 */
package com.quasalix.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.quasalix.core.R;

/**
 * 可智能滚动的ScrollView， 新增bindScrollTriggers(View... views)，定义滚动触发的view
 */
public class ScrollLayout extends ScrollView {

    private Context context;
    private View lastTouchedView;

    public ScrollLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The test is <=, so a size change that keeps the height equal also scrolls again.
        if (h <= oldh && lastTouchedView != null) {
            scrollToView(lastTouchedView);
        }
    }

    /**
     * 监听指定的view的触屏事件，手指抬起时滚动到该view的位置
     */
    public void bindScrollTriggers(View... views) {
        for (final View trigger : views) {
            // setOnTouchListener replaces any touch listener the view already had.
            trigger.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        lastTouchedView = trigger;
                        scrollToView(trigger);
                    }
                    // Returning false leaves the event unconsumed, so the trigger's own touch
                    // handling still runs.
                    return false;
                }
            });
        }
    }

    /**
     * 滚动到指定位置，使指定的view距离本控件顶部R.dimen.px50的高度
     */
    private void scrollToView(View view) {
        int[] location = new int[2];
        int[] loc = new int[2];
        view.getLocationOnScreen(location);
        this.getLocationOnScreen(loc);
        // The scroll distance is the view's screen y, minus this layout's screen y, minus the
        // dimension. Adding 0.5 and casting rounds it. For example, 900 − 100 − 50.0 + 0.5 gives
        // 750.5, which becomes 750. Negative results are truncated toward zero.
        smoothScrollBy(0, (int) (location[1] - loc[1] - context.getResources().getDimension(R.dimen.px50) + 0.5));
    }
}
