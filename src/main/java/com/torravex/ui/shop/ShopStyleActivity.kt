/*
 * Lets the user browse shop templates page by page, preview one in a web view, or apply one.
 * Picking a type in the action-bar radio layout sets styleType and calls loadingLayout.load(),
 * whose onLoad fetches templates of that type into a new StyleAdapter shown in the ViewPager. The
 * index text tracks the current page. The use button applies the current template and, on success,
 * marks it as the only used one and resets the adapter so the pages redraw with the marker. No
 * templates load until a type is picked, because styleType starts at -1.
 */
package com.torravex.ui.shop

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.RadioLayout
import com.quasalix.core.util.ResultCallback
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.StyleEntity
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import java.net.URLEncoder

class ShopStyleActivity : CommonActivity() {

    private var pagerLayout: RelativeLayout? = null

    private var viewPager: ViewPager? = null

    private var buttonLayout: LinearLayout? = null
    private var previewButton: TextView? = null
    private var useButton: TextView? = null

    private var indexText: TextView? = null

    private var loadingLayout: LoadingLayout? = null

    private var styleAdapter: StyleAdapter? = null

    /**
     * -1 means no type is picked, and onLoad skips the fetch. rbCare sets 0 and rbExclusive sets
     * 1.
     */
    private var styleType = -1

    /**
     * Does nothing until a non-empty template list has loaded.
     */
    private var useListener: View.OnClickListener = View.OnClickListener { _ ->
        if (styleAdapter != null && styleAdapter!!.count > 0) {
            // The index is saved before the async call so the same page can be restored after the
            // adapter is reassigned.
            val index = viewPager!!.currentItem
            val style = styleAdapter!!.styles[viewPager!!.currentItem]
            HsbApplication.instance.shopManager.applyTemplate(style.id, object : ResultCallback {
                override fun onResult(error: String?) {
                    if (TextUtils.isEmpty(error)) {
                        Toast.makeText(this@ShopStyleActivity, "使用成功", Toast.LENGTH_SHORT).show()
                        // 更新数据
                        for (i in 0..styleAdapter!!.styles.size - 1) {
                            styleAdapter!!.styles[i].isUsed = false
                        }
                        style.isUsed = true
                        // Reassigning the adapter makes the pager build its pages again, so the
                        // used marker is redrawn. This also resets the current page, which is why
                        // currentItem is set back afterwards.
                        viewPager!!.adapter = styleAdapter
                        viewPager!!.currentItem = index
                    } else {
                        Toast.makeText(this@ShopStyleActivity, error, Toast.LENGTH_SHORT).show()
                    }
                }
            })

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shop_style)
        supportActionBar!!.setTitle("")
        initViews()

        previewButton!!.setOnClickListener {
            try {
                // Any exception is caught and only printed, so the click then does nothing. This
                // covers a missing adapter, an absent shop or a failed encoding.
                val style = styleAdapter!!.styles[viewPager!!.currentItem]
                // The URL is the shop URL for the shop id, followed by the URL-encoded template
                // path and css path as two more path segments.
                val url = AppConfig.instance.getShopUrl(HsbApplication.instance.shopManager.getShop()!!.id) + "/" +
                        (URLEncoder.encode(style.tmplPath, "UTF-8")) + "/" +
                        (URLEncoder.encode(style.cssPath, "UTF-8"))
                WebViewActivity.launcher.launch(BaseActivity.currentActivity, url, token = HsbApplication.instance.accountManager.getToken())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        useButton!!.setOnClickListener(useListener)
        viewPager!!.addOnPageChangeListener(PageChangeListener())
        loadingLayout!!.onLoadListener = object : LoadingLayout.OnLoadListenerAdapter() {
            override fun onLoad() {
                if (styleType >= 0) {
                    // The callback is given the loading layout so it can show the load state. A
                    // new adapter replaces the old one on each successful load.
                    HsbApplication.instance.shopManager.getTemplates(styleType, object : LoadingListCallback<List<StyleEntity>>(loadingLayout!!) {
                        override fun onData(list: List<StyleEntity>?) {
                            // An error reaches here as null; the layout already shows it.
                            if (list == null) return
                            styleAdapter = StyleAdapter(list)
                            viewPager!!.adapter = styleAdapter
                            // The counter restarts at 1/N because the new adapter opens on its
                            // first page.
                            indexText!!.setText("1/" + list.size)
                        }
                    })
                }
            }
        }

        // Turns off the refresh layout while a finger drags across the pager, so horizontal swipes
        // don't start a refresh. It is turned back on when the finger lifts or the gesture is
        // cancelled. Returning false lets the pager still handle the event.
        viewPager!!.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    loadingLayout!!.refreshLayout!!.isEnabled = true
                }
                MotionEvent.ACTION_MOVE -> {
                    loadingLayout!!.refreshLayout!!.isEnabled = false
                }
            }
            false
        }
    }

    private fun initViews() {
        pagerLayout = findViewById(R.id.pager_layout) as RelativeLayout
        viewPager = findViewById(R.id.view_pager) as ViewPager
        buttonLayout = findViewById(R.id.llBtns) as LinearLayout
        previewButton = findViewById(R.id.btnPreview) as TextView
        useButton = findViewById(R.id.btnUse) as TextView
        indexText = findViewById(R.id.view_pager_index) as TextView
        loadingLayout = findViewById(R.id.loading_layout) as LoadingLayout
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.shop_style_actions, menu)
        val actionView = menu.findItem(R.id.action_style).actionView!!
        val styleLayout = actionView.findViewById<RadioLayout>(R.id.rlStyle)
        styleLayout.setOnCheckedChangeListener(object : RadioLayout.OnCheckedButtonChangeListener {
            override fun onButtonChecked(radioLayout: RadioLayout, checkBox: CompoundButton?) {
                // Any other button leaves styleType as it was but still triggers a reload.
                if (checkBox?.id == R.id.rbCare) {
                    styleType = 0
                } else if (checkBox?.id == R.id.rbExclusive) {
                    styleType = 1
                }
                loadingLayout!!.load()
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    inner class StyleAdapter(val styles: List<StyleEntity>) : PagerAdapter() {
        override fun getCount(): Int {
            return styles.size
        }

        /**
         * Each page's key object is its own inflated view.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layoutInflater = LayoutInflater.from(container.context)
            // Inflated with no parent, then added to the container at index 0 below.
            val view = layoutInflater.inflate(R.layout.shop_style_item, null)
            val imageView = view.findViewById<ImageView>(R.id.imageView)
            val progressBar = view.findViewById<View>(R.id.progressBar)
            // 当前使用的提示
            val flCurrentView = view.findViewById<View>(R.id.flCurrent)
            ImageLoader.getInstance().displayImage(styles[position].image, imageView, object : ImageLoadingListener {
                override fun onLoadingStarted(s: String?, view: View?) {
                    progressBar.visibility = View.VISIBLE
                }

                override fun onLoadingFailed(s: String?, view: View?, failReason: FailReason?) {

                }

                override fun onLoadingComplete(s: String?, view: View?, bitmap: Bitmap?) {
                    progressBar.visibility = View.GONE
                    // The used marker is applied only in onLoadingComplete. A page whose image
                    // fails to load shows neither the red border nor flCurrent, and its progress
                    // bar stays visible.
                    if (styles[position].isUsed) {
                        imageView.setBackgroundResource(R.drawable.bg_border_red)
                        flCurrentView.visibility = View.VISIBLE
                    } else {
                        // Colour 0 is transparent, which clears the red border from a page that
                        // was marked earlier.
                        imageView.setBackgroundColor(0)
                        flCurrentView.visibility = View.GONE
                    }
                }

                override fun onLoadingCancelled(s: String?, view: View?) {

                }
            })
            container.addView(view, 0)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the same view that instantiateItem returned as the page key.
            container.removeView(`object` as View)
        }
    }

    inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            // The position is 0-based, so page 0 of 5 is shown as 1/5.
            indexText!!.setText((position + 1).toString() + "/" + styleAdapter!!.count)
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }
}
