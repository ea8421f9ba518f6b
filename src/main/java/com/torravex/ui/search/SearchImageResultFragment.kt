/*
 * Shows the shops returned by a similar-image search for one picture, with a rolling "searching"
 * animation while each page loads. The image comes from a Uri given to the constructor, which is
 * also stored in the arguments so that a re-created fragment can rebuild the file in onCreate.
 * Each page request runs in order: loadPage shows the animation and asks LocationHelper for a fix.
 * LocationCallback then sends the page, a page size of 10, a "lat,lng" string and the image file
 * to searchSimilarImages. SearchLoadCallback hides the animation and hands the list back to the
 * adapter. The views, the animation and the location helper are all set in onViewCreated before
 * the adapter is attached, since loadPage dereferences them with !!.
 */
package com.torravex.ui.search

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.location.BDLocation
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.SearchImageEntity
import com.torravex.ui.logistics.baidu.LocationHelper
import com.nostra13.universalimageloader.core.ImageLoader
import java.io.File

@SuppressLint("ValidFragment")
class SearchImageResultFragment : CommonFragment {

    private var listView: DefaultListView? = null
    private var searchingLayout: LinearLayout? = null
    private var loadingImage: ImageView? = null
    private var loadingAnimation: AnimationDrawable? = null
    private var locationHelper: LocationHelper? = null

    private var cache: HashMap<Any, Any>? = null

    private val resultAdapter = SearchResultAdapter()

    private var imageFile: File? = null

    constructor() : super()

    @SuppressLint("ValidFragment")
    constructor(path: Uri) : super() {
        imageFile = File(path.path)
        arguments = Bundle().apply { putParcelable(pathKey, path) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (imageFile == null) arguments?.getParcelable<Uri>(pathKey)?.let { imageFile = File(it.path) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.search_image_result, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "匹配结果"
        initViews()
        locationHelper = LocationHelper()
        // The drawable of ivLoading in the layout must be an AnimationDrawable, or this cast
        // throws.
        loadingAnimation = (loadingImage!!.drawable) as AnimationDrawable

        // The adapter is attached last because loadPage uses searchingLayout, loadingAnimation and
        // locationHelper, which are all set above.
        listView!!.setDataAdapter(resultAdapter)
    }

    private fun initViews() {
        listView = findView<View>(R.id.listView) as DefaultListView
        searchingLayout = findView<View>(R.id.llSearching) as LinearLayout
        loadingImage = findView<View>(R.id.ivLoading) as ImageView
    }

    /**
     * Does nothing while cache is still null.
     */
    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    inner class SearchResultAdapter : BaseListAdapter<SearchImageEntity>() {


        /**
         * Each page is requested only after a location attempt completes, so a search always waits
         * for the location callback.
         */
        override fun loadPage(page: Int, callBack: (List<SearchImageEntity>?) -> Unit) {
            searchingLayout!!.visibility = View.VISIBLE
            loadingAnimation!!.start()
            locationHelper!!.locate(LocationCallback(page, callBack))
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.main_home_search_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: SearchImageEntity?, position: Int) {
            val image1 = holder.getView<View>(R.id.imageView1) as ImageView
            val image2 = holder.getView<View>(R.id.imageView2) as ImageView
            val image3 = holder.getView<View>(R.id.imageView3) as ImageView
            val image4 = holder.getView<View>(R.id.imageView4) as ImageView

            val shopLogo = holder.getView<View>(R.id.ivShopLogo) as ImageView

            val nameText = holder.getView<View>(com.quasalix.core.R.id.tvName) as TextView
            val noteText = holder.getView<View>(R.id.tvNote) as TextView
            val distanceText = holder.getView<View>(R.id.tvDistance) as TextView
            val divider = holder.getView<View>(R.id.divider)
            divider.visibility = View.VISIBLE
            distanceText.visibility = View.VISIBLE

            // Formats the distance with one decimal place, rounded up and prefixed with "<". For
            // example, 1234 becomes 12.34, then ceil gives 13, and 13 / 10 gives "<1.3km". A value
            // of 456 becomes 4560, ceil leaves 4560, and 4560 / 10 gives "<456.0m".
            val distance = entity!!.distance
            if (distance >= 1000) {
                distanceText.text = "<" + Math.ceil((distance / 100f).toDouble()) / 10f + "km"
            } else {
                distanceText.text = "<" + Math.ceil((distance * 10).toDouble()) / 10f + "m"
            }
            // Only the last row hides its divider.
            if (position >= getItems().size - 1) {
                divider.visibility = View.INVISIBLE
            }
            nameText.text = entity.name
            noteText.text = entity.address
            if (TextUtils.isEmpty(entity.logo)) {
                shopLogo.setImageResource(R.mipmap.shop_head_default)
            } else {
                ImageLoader.getInstance().displayImage(entity.logo, shopLogo)
            }

            // Rows are reused, so every product slot is reset to GONE before the slots for this
            // entity are shown again.
            image1.visibility = View.GONE
            image2.visibility = View.GONE
            image3.visibility = View.GONE
            image4.visibility = View.GONE
            val views = arrayOf(image1, image2, image3, image4)
            val topRelevantProducts = entity.topRelevantProducts

            if (topRelevantProducts != null) {
                val lastIndex = topRelevantProducts.size - 1
                if (0 <= lastIndex) {
                    // at most as many products as there are image slots
                    for (i in 0..views.size - 1) {
                        views[i].visibility = View.VISIBLE
                        ImageLoader.getInstance().displayImage(topRelevantProducts[i].firstImageUrl, views[i])
                        views[i].setOnClickListener {
                            // The product is read from the adapter's current items when the click
                            // happens, not from the entity captured at bind time.
                            val productId = getItems()[position].topRelevantProducts!![i].id
                            val url = AppConfig.instance.getProductDetailUrl(productId)
                            WebViewActivity.launcher.launch(
                                    this@SearchImageResultFragment.context!!,
                                    url,
                                    token = HsbApplication.instance.accountManager.getToken()
                            )
                        }
                        // Stops at the last product, so a shop with 2 products fills slots 0 and 1
                        // and leaves 2 and 3 hidden. A shop with more than 4 products shows only
                        // the first four.
                        if (i == lastIndex) break
                    }
                }
            }
        }

        /**
         * A tap on a row opens the shop page in the web view, passing the account token.
         */
        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            val shopId = getItems()[position].id
            WebViewActivity.launcher.launch(
                    this@SearchImageResultFragment.context!!,
                    AppConfig.instance.getShopUrl(shopId),
                    token = HsbApplication.instance.accountManager.getToken())
        }

        private inner class LocationCallback(private val page: Int, private val callBack: (List<SearchImageEntity>?) -> Unit) : ResultCallback2<BDLocation>() {

            /**
             * The String argument is not used. When no location is available, latlng stays empty
             * and the search is sent without coordinates.
             */
            override fun handleResult(s: String?, location: BDLocation?) {
                var latlng = ""
                if (location != null) {
                    latlng = location.latitude.toString() + "," + location.longitude
                }

                // Asks for 10 results per page for the current page number. The list's own
                // LoadingLayout is passed so that LoadingListCallback can drive it.
                HsbApplication.instance.commonManager.searchSimilarImages(page, 10, latlng, imageFile!!, SearchLoadCallback(page, listView!!.loadingLayout))
            }

            private inner class SearchLoadCallback(minCount: Int, layout: LoadingLayout) : LoadingListCallback<List<SearchImageEntity>>(minCount, layout) {
                /**
                 * Stops the animation and hides the searching layout before passing the list,
                 * possibly null, on to the adapter's callback.
                 */
                override fun onData(list: List<SearchImageEntity>?) {
                    loadingAnimation!!.stop()
                    searchingLayout!!.visibility = View.GONE
                    callBack(list)
                }
            }
        }
    }

    companion object {
        /**
         * The Bundle key under which the constructor stores the image Uri and onCreate reads it
         * back.
         */
        private const val pathKey = "SearchImageResultFragmentPathKey"
    }
}
