/*
 * Wraps its XML children in a content SwipeRefreshLayout and swaps between that content and a
 * status panel that shows one of four containers: loading, none, network or failure.
 * onFinishInflate builds the structure, and the first onLayout calls updateState once. updateState
 * checks connectivity and then either shows the network panel or asks the OnLoadListener to load.
 * The caller reports the outcome through setResult, which picks the visible part and stops both
 * refresh spinners. Quick taps on the status panel go through retryOnTap, which reloads or calls
 * the listener's click callbacks. localData lets loading go ahead while offline.
 */
package com.torravex.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torravex.R;
import com.torravex.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadingLayout extends FrameLayout {
    public enum LoadingResult {None, Error, Network, Success}

    public interface OnLoadListener {
        void onLoad();

        void onNoneClick();

        void onNetworkClick();
    }

    /**
     * Lets callers implement only onLoad; both click callbacks default to doing nothing.
     */
    public static abstract class OnLoadListenerAdapter implements OnLoadListener {
        @Override public void onNoneClick() {}
        @Override public void onNetworkClick() {}
    }

    private LoadingResult result;
    private SwipeRefreshLayout contentRefresh;
    private SwipeRefreshLayout loadingRefresh;
    private LinearLayout loadingContainer;
    private ProgressBar loadingProgress;
    private TextView loadingText;

    private LinearLayout networkContainer;
    private ImageView networkImage;
    private TextView networkText;

    private LinearLayout noneContainer;
    private ImageView noneImage;
    private TextView noneText;

    private LinearLayout failureContainer;
    private ImageView failureImage;
    private TextView failureText;

    private boolean initialized;
    private OnLoadListener loadListener;
    private boolean localData;
    private long touchDownTime;
    private float touchDownX;
    private float touchDownY;
    /**
     * Instance initialisers run after super() returns, so getContext() is already set; the tap
     * tolerance is 10dp in pixels.
     */
    int touchSlop = dpToPx(getContext(), 10);

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void findViews() {
        loadingRefresh = (SwipeRefreshLayout) findViewById(R.id.srLoading);
        loadingContainer = (LinearLayout) findViewById(R.id.llLoading);
        loadingProgress = (ProgressBar) findViewById(R.id.ivLoad);
        loadingText = (TextView) findViewById(R.id.tvLoad);

        networkContainer = (LinearLayout) findViewById(R.id.llNetwork);
        networkImage = (ImageView) findViewById(R.id.ivNetwork);
        networkText = (TextView) findViewById(R.id.tvNetwork);

        noneContainer = (LinearLayout) findViewById(R.id.llNone);
        noneImage = (ImageView) findViewById(R.id.ivNone);
        noneText = (TextView) findViewById(R.id.tvNone);

        failureContainer = (LinearLayout) findViewById(R.id.llFailure);
        failureImage = (ImageView) findViewById(R.id.ivFailure);
        failureText = (TextView) findViewById(R.id.tvFailure);

        contentRefresh = (SwipeRefreshLayout) findViewById(R.id.srContent);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The containers stay null until onFinishInflate has run findViews, so a size change
        // before that is ignored.
        if (networkContainer != null && noneContainer != null && loadingContainer != null && failureContainer != null) {
            MarginLayoutParams paramsLoading = (MarginLayoutParams) loadingContainer.getLayoutParams();
            DisplayMetrics dm = getResources().getDisplayMetrics();

            // Views shorter than half the screen get a smaller top offset: for h = 800 on a
            // 1920-pixel screen, 800 < 960 gives a margin of 800/7 = 114.
            if(h < (dm.heightPixels / 2))
            {
                paramsLoading.setMargins(0,h/7,0,0);
            }
            else
            {
                paramsLoading.setMargins(0,h/4,0,0);
            }


            // One MarginLayoutParams instance is handed to several containers, so they share it
            // and any later change to it affects them all.
            networkContainer.setLayoutParams(paramsLoading);

            // The default none container holds an image and a text; after setNoneView(View) it
            // holds one custom view, which gets zero margins instead.
            if (noneContainer.getChildCount() > 1)
                noneContainer.setLayoutParams(paramsLoading);
            else {
                MarginLayoutParams paramsNone = (MarginLayoutParams) noneContainer.getLayoutParams();
                paramsNone.setMargins(0, 0, 0, 0);
                noneContainer.setLayoutParams(paramsNone);
            }

            loadingContainer.setLayoutParams(paramsLoading);

            failureContainer.setLayoutParams(paramsLoading);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tap detection runs only while the status panel is showing; the event is always passed on
        // to super afterwards.
        if(loadingRefresh.getVisibility() == View.VISIBLE )
        {
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
            {
                touchDownTime = System.currentTimeMillis();
                touchDownX = ev.getX();
                touchDownY = ev.getY();
            }
            else if(ev.getAction() == MotionEvent.ACTION_UP )
            {
                // A tap means under 300 ms, moved less than touchSlop on both axes, and no refresh
                // spinner running, so a pull-to-refresh gesture is not taken as a retry tap.
                if( (System.currentTimeMillis() - touchDownTime) < 300
                    && Math.abs(ev.getX() - touchDownX) < touchSlop
                    && Math.abs(ev.getY() - touchDownY) < touchSlop
                    && contentRefresh.isRefreshing() == false
                    && loadingRefresh.isRefreshing() == false) {
                    retryOnTap();
                }
            }
            else if(ev.getAction() == MotionEvent.ACTION_MOVE)
            {
                if(Math.abs(ev.getX() - touchDownX) > touchSlop
                        || Math.abs(ev.getY() - touchDownY) > touchSlop  )
                {
                    // Zeroing touchDownTime makes the elapsed time at ACTION_UP very large, so a
                    // gesture that once went past the slop can no longer count as a tap.
                    touchDownTime = 0;
                    touchDownX = 0;
                    touchDownY = 0;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The declared children are collected before removeAllViews detaches them, so they can be
        // moved into contentRefresh afterwards.
        List<View> chidren = new ArrayList();
        for (int i = 0; i < getChildCount(); ++i)
            chidren.add(getChildAt(i));
        removeAllViews();
        addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_load_layout, null));

        findViews();

        // The status panel starts hidden and takes this view's own background.
        loadingRefresh.setVisibility(GONE);
        loadingRefresh.setBackgroundDrawable(getBackground());

        contentRefresh.setOnRefreshListener(new ContentRefreshListener(this));
        contentRefresh.setColorSchemeResources(R.color.statusOpen,R.color.statusOpen,R.color.colorEnable,R.color.colorEnable);

        loadingRefresh.setOnRefreshListener(new LoadingRefreshListener(this));
        loadingRefresh.setColorSchemeResources(R.color.statusOpen,R.color.statusOpen,R.color.colorEnable,R.color.colorEnable);

        if (chidren.size() > 0)
            for (View v : chidren)
                contentRefresh.addView(v);
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The initialized flag limits the automatic first load to the first layout pass; later
        // layouts do not reload.
        if (!initialized) {
            initialized = true;
            updateState();
        }
    }

    /**
     * Any view can be passed; the four status containers are hidden first, so at most the given
     * one stays visible.
     */
    public void showOnly(View container) {
        noneContainer.setVisibility(GONE);
        failureContainer.setVisibility(GONE);
        loadingContainer.setVisibility(GONE);
        networkContainer.setVisibility(GONE);
        container.setVisibility(VISIBLE);
    }

    private void retryOnTap()
    {
        // Nothing happens before the first setResult, because there is no state yet to retry from.
        if (result == null)
            return;

        // If the device is online and the result was Network, the state is simply reloaded (else
        // branch). Otherwise, when offline without local data, the result is first switched to
        // Network so the switch calls onNetworkClick. Examples: online with Error reloads through
        // updateState; offline with None and localData true calls onNoneClick.
        if (!NetworkUtils.isNetworkAvailable(getContext()) || result != LoadingResult.Network) {
            if (!NetworkUtils.isNetworkAvailable(getContext()) && !localData)
                setResult(LoadingResult.Network);

            switch (result) {
                case None: {
                    if (loadListener != null)
                        loadListener.onNoneClick();
                    break;
                }
                case Error: {
                    if (loadListener != null)
                        updateState();
                    break;
                }
                case Network: {
                    if (loadListener != null)
                        loadListener.onNetworkClick();
                    break;
                }
                default:
                    break;
            }
        }
        else {
            updateState();
        }
    }

    public void setLocalData(boolean localData) {
        this.localData = localData;
    }

    public void updateState() {
        // Loading runs only for a themed context such as an Activity; with any other context
        // updateState does nothing.
        if (getContext() instanceof ContextThemeWrapper) {
            if(result == LoadingResult.Success)
            {
                contentRefresh.setVisibility(VISIBLE);
                loadingRefresh.setVisibility(GONE);
            }
            else
            {
                contentRefresh.setVisibility(GONE);
                loadingRefresh.setVisibility(VISIBLE);
            }
            // Pull-to-refresh on the status panel stays off while loading; setResult(None) is the
            // only case that turns it back on.
            loadingRefresh.setEnabled(false);

            // Offline without local data reports Network right away, and onLoad is not called.
            if (!NetworkUtils.isNetworkAvailable(getContext()) && !localData)
                setResult(LoadingResult.Network);
            else if (loadListener != null) {
                // While a spinner is running, the current panel is left in place, so a
                // pull-to-refresh does not flash the loading container.
                if (!contentRefresh.isRefreshing() && !loadingRefresh.isRefreshing()) {
                    showOnly(loadingContainer);
                }
                loadListener.onLoad();
            }
        }
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public OnLoadListener getOnLoadListener() {
        return loadListener;
    }

    public LoadingResult getResult() {
        return result;
    }

    /**
     * result must be non-null, because a switch on a null enum throws NullPointerException.
     * Success shows the content and leaves the status containers untouched.
     */
    public void setResult(LoadingResult result) {
        this.result = result;

        contentRefresh.setVisibility(result == LoadingResult.Success ? VISIBLE : GONE);
        loadingRefresh.setVisibility(result != LoadingResult.Success ? VISIBLE : GONE);
        // Both spinners are stopped for every result, so a refresh always ends when its outcome is
        // reported.
        if(contentRefresh.isRefreshing())
            contentRefresh.setRefreshing(false);
        if(loadingRefresh.isRefreshing())
        {
            loadingRefresh.setRefreshing(false);
        }

        switch (result) {

            case None: {
                loadingRefresh.setEnabled(true);
                showOnly(noneContainer);
                break;
            }
            case Error: {
                loadingRefresh.setEnabled(false);
                showOnly(failureContainer);
                break;
            }
            case Network: {
                loadingRefresh.setEnabled(false);
                showOnly(networkContainer);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Returns the content's refresh layout, not the one behind the status panel.
     */
    public SwipeRefreshLayout getRefreshLayout() {
        return contentRefresh;
    }

    public void setLoadingView(String text) {
        loadingText.setText(text);
    }

    public void setNoneView(int iconId) {
        setNoneImageAndText(iconId, null);
    }

    public void setNoneImageAndText(int iconId, String text) {
        // Both fields are null after setNoneView(View) has replaced the defaults, and then this
        // call does nothing.
        if (noneImage == null || noneText == null)
            return;

        // A non-positive iconId clears the image instead of setting a resource.
        if (iconId > 0)
            noneImage.setImageResource(iconId);
        else
            noneImage.setImageBitmap(null);

        noneText.setText(text);
    }

    /**
     * Replaces the default image and text; after this, setNoneView(int) and setNoneImageAndText
     * have no effect.
     */
    public void setNoneView(View customView) {
        noneContainer.removeAllViews();
        noneContainer.addView(customView);
        noneImage = null;
        noneText = null;
    }

    public void setErrorView(int iconId) {
        setErrorImageAndText(iconId, null);
    }

    public void setErrorImageAndText(int iconId, String text) {
        // Same rule as for the none view: an iconId of 0 or less clears the image.
        if (iconId > 0)
            failureImage.setImageResource(iconId);
        else
            failureImage.setImageBitmap(null);

        failureText.setText(text);
    }

    public void setNetworkView(int iconId) {
        setNetworkImageAndText(iconId, null);
    }

    public void setNetworkImageAndText(int iconId, String text) {
        if (iconId > 0)
            networkImage.setImageResource(iconId);
        else
            networkImage.setImageBitmap(null);

        networkText.setText(text);
    }
}
