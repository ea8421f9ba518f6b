/*
 * ScrollView that stops intercepting a drag once its summed horizontal movement exceeds its
 * vertical movement, leaving the gesture to the child. Otherwise ScrollView's normal interception
 * applies.
 */
package com.torravex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 竖直滚动控件，用来判断横向滑动而不滚动
 */
public class InterceptScrollView extends ScrollView {

    private float downX, downY;
    private float totalDx, totalDy;

    public InterceptScrollView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public InterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下将总位移清零
                totalDy = 0;
                totalDx = 0;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                // Each move adds the full distance from the down point, not the step since the
                // last event. Down at (0,0) followed by moves to (10,2) and (20,3) gives totalDx
                // 30 and totalDy 5, so the view does not intercept.
                totalDx += Math.abs(moveX - downX);
                totalDy += Math.abs(moveY - downY);
                //这里是够拦截的判断依据是,x轴的滑动大于Y轴，则截断交给子元素处理
                if (totalDx > totalDy) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Once ScrollView decides to intercept, later events go to onTouchEvent and no longer pass
        // through this check.
        return super.onInterceptTouchEvent(ev);
    }
}
