/*
 * Serves a list of ready-made views as pager pages, with optional titles matched to them by index.
 * instantiateItem adds the view at a position to the container and destroyItem removes it.
 * Identity comparisons tie the page objects back to the list entries.
 */
package com.quasalix.core.ui.widget;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 可传入{@link java.util.List}和多个字符串的适配器
 */
public class ViewListPagerAdapter extends PagerAdapter {

    /**
     * Public and not copied, so changes to it affect getCount and positions; the pager needs
     * notifyDataSetChanged to see them.
     */
    public List<View> views;
    private String[] titles;
    private boolean initialized;

    public ViewListPagerAdapter(List<View> views, String... titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Compares by identity, so a view moved in the list reports its new index. A view that has
        // been removed reports POSITION_NONE, and the pager drops it.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Runs once per adapter: the first instantiation clears any children the container already
        // held.
        if (!initialized) {
            container.removeAllViews();
            container.removeAllViewsInLayout();
            initialized = true;
        }
        container.addView(views.get(position));
        return this.views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no page state, and restoreState ignores whatever it is given.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position beyond the titles array, or a null array, falls back to the base
        // implementation.
        if (titles != null && titles.length > position) {
            return titles[position];
        }
        return super.getPageTitle(position);
    }

    public String[] getTitles() {
        return titles;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }
}
