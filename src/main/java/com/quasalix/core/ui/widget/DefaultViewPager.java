/*
 * ViewPager whose pages are its own XML children, served by a fixed ViewListPagerAdapter built
 * over the views list. onFinishInflate copies the inflated children into that list and notifies
 * the adapter. setAdapter is blocked so the internal adapter cannot be replaced, titles are passed
 * through to it, and a scrollable flag can stop the pager from intercepting drags.
 */
package com.quasalix.core.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DefaultViewPager extends ViewPager {
    private java.util.List<View> views = new ArrayList<View>();
    private ViewListPagerAdapter titleAdapter = new ViewListPagerAdapter(views);
    private boolean scrollable = true;

    public DefaultViewPager(Context context) {
        this(context, null);
    }

    public DefaultViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // super.setAdapter is used here because this class's own setAdapter always throws.
        super.setAdapter(titleAdapter);
    }


    public String[] getPagerTitles() {
        return titleAdapter.getTitles();
    }

    public void setPagerTitles(String[] pagerTitles) {
        titleAdapter.setTitles(pagerTitles);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < super.getChildCount(); i++) {
            views.add(super.getChildAt(i));
        }
    // The children are already in views at this point, so the adapter is told to recount its
    // pages.
    getAdapter().notifyDataSetChanged();
    }

    /**
     * Returns the live list backing the adapter; after changing it, call
     * getAdapter().notifyDataSetChanged().
     */
    public List<View> getViews() {
        return views;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        throw new UnsupportedOperationException("setAdapter is not supported in SimpleViewPage");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrollable is false the pager never intercepts, so a drag that begins on a child
        // stays with that child.
        if (scrollable)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
