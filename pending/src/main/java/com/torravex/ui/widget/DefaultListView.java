/*
 * Composite list widget: it inflates a layout holding a LoadingLayout and a RecyclerView, gives
 * the list a vertical LinearLayoutManager and a load-more scroll listener, and links both when an
 * adapter arrives. setDataAdapter is the point where list and loading state meet, through a
 * DataLoadListener built from this view and the adapter.
 */
package com.torravex.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torravex.R;

public class DefaultListView extends FrameLayout{
    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;

    public DefaultListView(Context context) {
        this(context, null);
    }

    public DefaultListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with a null root, so the root element's XML layout attributes are dropped and
        // FrameLayout's default params apply when it is added.
        View layout = layoutInflater.inflate(R.layout.widget_list, null);
        addView(layout);

        // Must follow addView, because findViewById only searches children that are already
        // attached.
        findViews();

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        // The background is read after super() has applied XML attributes, so a background set in
        // XML is kept and the colour below is only a fallback.
        if (getBackground() == null) {
            setBackgroundColor(0xfff5f5f5);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new LoadMoreListener(this));
    }

    private void findViews() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
        recyclerView = (RecyclerView) findViewById(R.id.rvList);
    }

    public RecyclerView getRvList() {
        return recyclerView;
    }

    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    public void setDataAdapter(BaseListAdapter<?> dataAdapter) {
        getRvList().setAdapter(dataAdapter);
        // A listener installed earlier is kept, so calling setDataAdapter again swaps the adapter
        // but not the load listener.
        if (getLoadingLayout().getOnLoadListener() == null)
            getLoadingLayout().setOnLoadListener(new DataLoadListener(this, dataAdapter));
    }


}
