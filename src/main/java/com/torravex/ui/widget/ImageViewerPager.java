/*
 * ViewPager that asks ImageViewerView children, through canScrollBy, whether they can still move
 * before it takes a horizontal drag, so a page can be panned before the pager switches pages.
 */
package com.torravex.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.quasalix.core.ui.widget.ImageViewerView;

public class ImageViewerPager extends ViewPager {
    public ImageViewerPager(Context context) {
        super(context);
    }

    public ImageViewerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewerView) {
            ImageViewerView zoomView = (ImageViewerView) v;
            // -dx is passed, the opposite sign of the delta ViewPager supplies; every other view
            // uses ViewPager's normal check.
            return zoomView.canScrollBy(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
