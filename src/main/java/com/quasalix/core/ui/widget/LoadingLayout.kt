/*
 * Shows either its content, wrapped in a pull-to-refresh layout, or one of four state panels:
 * loading, no network, empty and failure. On inflation the declared children are moved into that
 * refresh layout, and the first layout pass calls load, which checks connectivity and asks the
 * OnLoadListener to fetch data. The caller reports the outcome by assigning result, which picks
 * the visible panel and stops the refresh spinners. Taps on the state panels go through
 * handleRetry, which either reloads or forwards to the listener, depending on the current result
 * and connectivity.
 */
package com.quasalix.core.ui.widget

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.quasalix.core.R
import com.quasalix.core.util.NetworkUtil

class LoadingLayout: FrameLayout {

    /**
     * Makes sure onLayout starts the automatic first load only once per instance.
     */
    private var laidOut = false

    private lateinit var loadContainer: FrameLayout
    private lateinit var loadingGroup: LinearLayout
    private lateinit var loadingProgress: ProgressBar
    private lateinit var loadingText: TextView
    private lateinit var networkGroup: LinearLayout
    private lateinit var networkIcon: ImageView
    private lateinit var networkText: TextView
    private lateinit var noneRefresh: SwipeRefreshLayout
    private lateinit var noneGroup: LinearLayout
    /**
     * These two are nullable because setNoneView(View) replaces the stock empty panel, and null
     * then marks that a custom empty view is in use.
     */
    private var noneIcon: ImageView? = null
    private var noneText: TextView? = null
    private lateinit var failureGroup: LinearLayout
    private lateinit var failureIcon: ImageView
    private lateinit var failureText: TextView

    /**
     * The cast is unchecked, so a missing id or a view of the wrong type throws at bind time.
     */
    private inline fun <reified T : View> bind(id: Int): T = findViewById<View>(id) as T

    /**
     * Runs only after widget_load_layout has been inflated in onFinishInflate; until then every
     * lateinit view field is unset.
     */
    private fun bindViews() {
        loadContainer = bind(R.id.flLoadContainer)
        loadingGroup = bind(R.id.vgLoading)
        loadingProgress = bind(R.id.ivLoad)
        loadingText = bind(R.id.tvLoad)
        networkGroup = bind(R.id.vgNetwork)
        networkIcon = bind(R.id.ivNetwork)
        networkText = bind(R.id.tvNetwork)
        noneRefresh = bind(R.id.vgNone)
        noneGroup = bind(R.id.llNone)
        noneIcon = bind(R.id.ivNone)
        noneText = bind(R.id.tvNone)
        failureGroup = bind(R.id.vgFailure)
        failureIcon = bind(R.id.ivFailure)
        failureText = bind(R.id.tvFailure)
        refreshLayout = bind(R.id.srContent)
    }

    constructor(context: Context): super(context, null)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Skips resizes that happen before bindViews, for example when the context check in
        // onFinishInflate returned early.
        if (::networkGroup.isInitialized && ::noneRefresh.isInitialized && ::loadingGroup.isInitialized && ::failureGroup.isInitialized) {
            (loadingGroup.layoutParams as MarginLayoutParams).apply {
                // Worked example: h = 800 on a 1920-pixel-tall screen is under half the screen, so
                // the top margin is 800 / 7 = 114; h = 1200 is not, so it gets 1200 / 4 = 300.
                if (h < resources.displayMetrics.heightPixels / 2) {
                    setMargins(0, h / 7, 0, 0)
                } else {
                    setMargins(0, h / 4, 0, 0)
                }

                // One MarginLayoutParams object is shared by the loading, network, failure and
                // stock empty groups, so they all get the same top offset.
                networkGroup.layoutParams = this

                if (noneIcon != null) {
                    noneGroup.layoutParams = this
                } else {
                    (noneGroup.layoutParams as MarginLayoutParams).apply {
                        setMargins(0, 0, 0, 0)
                        noneGroup.layoutParams = this
                    }
                }

                loadingGroup.layoutParams = this
                failureGroup.layoutParams = this
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Without a ContextThemeWrapper nothing is inflated or bound, and load returns early for
        // the same reason.
        if (context !is ContextThemeWrapper) {
            return
        }

        // The declared children are moved into the content refresh layout after the state views are inflated
        val children = (0..childCount - 1).map { getChildAt(it) }.fold(arrayListOf<View>()) { result, item ->
            result += item
            result
        }

        // The children must first be detached from this view, because addView throws for a view
        // that still has a parent.
        removeAllViews()
        addView(LayoutInflater.from(context).inflate(R.layout.widget_load_layout, null))

        bindViews()

        loadContainer.visibility = View.GONE
        // The state container takes over this view's own background.
        loadContainer.setBackgroundDrawable(background)
        // Taps anywhere on the state container, or on the empty group, are routed through
        // handleRetry.
        loadContainer.setOnClickListener { _ -> handleRetry() }
        noneGroup.setOnClickListener { _ -> handleRetry() }
        refreshLayout.setOnRefreshListener { load() }
        refreshLayout.setColorSchemeColors(0xffff5555.toInt())
        noneRefresh.setOnRefreshListener { load() }
        noneRefresh.setColorSchemeColors(0xffff5555.toInt())

        if (children.size > 0) {
            children.forEach { refreshLayout.addView(it) }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The first layout pass starts loading automatically, and later passes do not.
        if (!laidOut) {
            laidOut = true
            load()
        }
    }

    lateinit var refreshLayout: SwipeRefreshLayout
        private set

    /**
     * The caller sets this once loading finishes. Success shows only the content. None, Network
     * and Error show the state container with their own panel. Null shows the state container with
     * whichever panel was last visible.
     */
    var result: LoadingResult? = null
        set(value) {
            field = value

            refreshLayout.visibility = if (field == LoadingResult.Success) View.VISIBLE else View.GONE
            loadContainer.visibility = if (field != LoadingResult.Success) View.VISIBLE else View.GONE

            // Because both spinners are stopped here, any pull-to-refresh in progress ends as soon
            // as a result is set.
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }

            noneRefresh.run {
                if (isRefreshing) {
                    isRefreshing = false
                }
            }

            when (field) {
                LoadingResult.None -> {
                    showView(noneRefresh)
                }
                LoadingResult.Network -> {
                    showView(networkGroup)
                }
                LoadingResult.Error -> {
                    showView(failureGroup)
                }
                else -> {
                }
            }
        }

    /**
     * Hides the four state panels and then shows the given one. It does not change which of
     * content and state container is visible.
     */
    fun showView(view: View) {
        noneRefresh.visibility = View.GONE
        failureGroup.visibility = View.GONE
        loadingGroup.visibility = View.GONE
        networkGroup.visibility = View.GONE
        view.visibility = View.VISIBLE
    }

    var onLoadListener: OnLoadListener? = null

    private fun handleRetry() {
        result?.run {
            // Worked cases: if result is Network and connectivity is back, it reloads. With any
            // result and no connectivity, result becomes Network and onNetworkError is called.
            // None calls onNone, and Error reloads only when a listener is set.
            if (NetworkUtil.isNetworkAvailable(context) && this == LoadingResult.Network) {
                load()
            } else {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    // Assigning result here also switches the visible panel to the network one.
                    result = LoadingResult.Network
                }
                result?.run {
                    when (this) {
                        LoadingResult.None -> {
                            onLoadListener?.run { onNone() }
                        }
                        LoadingResult.Network -> {
                            onLoadListener?.run { onNetworkError() }
                        }
                        LoadingResult.Error -> {
                            onLoadListener?.run { load() }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    fun load() {
        if (context !is ContextThemeWrapper) {
            return
        }

        // Keeps the current top level: the content during a refresh after Success, otherwise the
        // state container.
        if (result == LoadingResult.Success) {
            refreshLayout.visibility = View.VISIBLE
            loadContainer.visibility = View.GONE
        } else {
            refreshLayout.visibility = View.GONE
            loadContainer.visibility = View.VISIBLE
        }

        if (NetworkUtil.isNetworkAvailable(context)) {
            // With no listener set, nothing is requested, and the current panel stays until result
            // is assigned.
            onLoadListener?.run {
                // A swipe in progress already shows a spinner, so the full loading panel is shown
                // only for other loads.
                if (!refreshLayout.isRefreshing && !noneRefresh.isRefreshing) {
                    showView(loadingGroup)
                }
                onLoad()
            }
        } else {
            // Without connectivity the listener is never called, and the view goes straight to the
            // network panel.
            result = LoadingResult.Network
        }
    }

    fun setLoadingView(msg: String) {
        loadingText.text = msg
    }

    /**
     * Ignored after setNoneView(View) has replaced the stock empty panel. An imageRes of 0 or less
     * clears the icon.
     */
    fun setNoneContent(imageRes: Int, text: String? = null) {
        if (noneIcon != null && noneText != null) {
            if (imageRes > 0) {
                noneIcon?.setImageResource(imageRes)
            } else  {
                noneIcon?.setImageBitmap(null)
            }

            noneText?.text = text
        }
    }

    /**
     * The stock icon and text references are dropped, so setNoneContent stops having any effect
     * and onSizeChanged gives this group zero margins.
     */
    fun setNoneView(layout: View) {
        noneGroup.removeAllViews()
        noneGroup.addView(layout)
        noneIcon = null
        noneText = null
    }

    fun setFailureContent(imageRes: Int, text: String? = null) {
        if (imageRes > 0) {
            failureIcon.setImageResource(imageRes)
        } else {
            failureIcon.setImageBitmap(null)
        }

        failureText.text = text
    }

    fun setNetworkContent(imageRes: Int, text: String? = null) {
        if (imageRes > 0) {
            networkIcon.setImageResource(imageRes)
        } else  {
            networkIcon.setImageBitmap(null)
        }

        networkText.text = text
    }

    /**
     * Sets only the image, and also clears the failure text because text defaults to null.
     */
    fun setErrorView(imageRes: Int) {
        setFailureContent(imageRes)
    }

    fun setNetworkView(imageRes: Int) {
        setNetworkContent(imageRes)
    }

    fun setNoneView(res: Int) {
        setNoneContent(res)
    }

    enum class LoadingResult {
        None,
        Error,
        Network,
        Success
    }

    interface OnLoadListener {

        fun onLoad()
        fun onNone()
        fun onNetworkError()

    }

    /**
     * Lets listeners implement only onLoad, with the empty and network-error callbacks doing
     * nothing by default.
     */
    abstract class OnLoadListenerAdapter: OnLoadListener {

        override fun onNone() {}
        override fun onNetworkError() {}

    }

}
