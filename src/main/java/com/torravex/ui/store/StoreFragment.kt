/*
 * Shows two paged lists of store log records, for list types 1 and 0, under a tab bar; each list
 * is a StoreLogListAdapter that reads pages of ten from storeManager.getLogs. onViewCreated finds
 * the views, hooks the two buttons to the shared click listeners, and then builds the pages before
 * binding the tabs. onResume reloads both lists, so it depends on onViewCreated having built the
 * adapters first. Both pages share one btnTop button: each list's ScrollTopListener shows it and
 * makes it scroll that list to the top, and changing page hides it. Tapping a row pushes
 * StoreLogDetailFragment with that row's list type, order code and order id.
 */
package com.torravex.ui.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.DefaultViewPager
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.StoreLogEntity

@SuppressLint("ValidFragment")
class StoreFragment() : CommonFragment() {
    /**
     * These fields are null until initViews runs in onViewCreated, and they are read with !!, so
     * using them any earlier throws NullPointerException.
     */
    private var tabLayout: TabLayout? = null
    private var viewPager: DefaultViewPager? = null
    private var inAdapter: StoreLogListAdapter? = null
    private var outAdapter: StoreLogListAdapter? = null

    private var btnStore: LinearLayout? = null
    private var btnOut: LinearLayout? = null
    private var btnTop: ImageView? = null

    private fun initViews() {
        // Each cast assumes the layout has a view of that type under the id; a missing view or
        // another type throws at this point.
        btnStore = findView<View>(R.id.btnStore) as LinearLayout
        btnOut = findView<View>(R.id.btnOut) as LinearLayout
        tabLayout = findView<View>(R.id.tabLayout) as TabLayout
        viewPager = findView<View>(R.id.pagerGoods) as DefaultViewPager
        btnTop = findView<View>(R.id.btnTop) as ImageView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null root means the layout's own root layout parameters are not applied
        // against the container.
        return inflater.inflate(R.layout.store, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = "仓库管理"

        initViews()

        btnStore!!.setOnClickListener(StoreSearchClickListener)
        btnOut!!.setOnClickListener(StoreOutClickListener)

        // This must run before the titles and tab binding, because the tabs take their pages from
        // the pager's adapter.
        setupPagers()
        // Titles go to pages by position: index 0 labels the first page added in setupPagers, the
        // type 1 list, and index 1 labels the type 0 list.
        viewPager!!.pagerTitles = arrayOf("出仓", "入仓")
        // A limit of 6 is above the two pages, so neither list is destroyed when the user switches
        // tabs.
        viewPager!!.setOffscreenPageLimit(6)
        tabLayout!!.setupWithViewPager(viewPager!!)
        tabLayout!!.setTabsFromPagerAdapter(viewPager!!.adapter)
    }

    override fun onResume() {
        super.onResume()

        // Both lists reload on every resume, so they refresh when the user comes back from the
        // screens pushed or launched from here.
        outAdapter!!.loadData()
        inAdapter!!.loadData()
    }

    private fun setupPagers() {
        // listView is reused for the second page, but each ScrollTopListener holds its own list
        // instance.
        var listView = DefaultListView(context!!)
        inAdapter = StoreLogListAdapter(1, listView)
        listView.setDataAdapter(inAdapter)
        viewPager!!.views.add(listView)
        listView.rvList!!.addOnScrollListener(ScrollTopListener(listView))

        listView = DefaultListView(context!!)
        outAdapter = StoreLogListAdapter(0, listView)
        listView.setDataAdapter(outAdapter)
        viewPager!!.views.add(listView)
        listView.rvList!!.addOnScrollListener(ScrollTopListener(listView))

        // The pager adapter is told to refresh after both views are added, so it reports two
        // pages.
        viewPager!!.adapter!!.notifyDataSetChanged()

        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The button's state came from the previous page's scrolling; it shows again only
                // when the new page scrolls past the threshold.
                btnTop!!.visibility = View.GONE
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * listType is passed unchanged to getLogs and to StoreLogDetailFragment. Only type 1
     * shows a status.
     */
    inner class StoreLogListAdapter(private val listType: Int, private val listView: DefaultListView) : BaseListAdapter<StoreLogEntity>() {
        /**
         * The none-content image and message show when the list is empty, and the load-more size
         * of 10 matches the page size passed to getLogs.
         */
        init {
            listView.loadingLayout!!.setNoneContent(R.mipmap.load_goods, "暂无出入库记录")
            enableLoadMore(10)
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.store_log_item, null)
        }

        override fun loadPage(page: Int, callBack: (List<StoreLogEntity>?) -> Unit) {
            // The anonymous LoadingListCallback gets the page number, the list's loading layout
            // and the adapter's callback.
            HsbApplication.instance.storeManager.getLogs(listType, page, 10, object : LoadingListCallback<List<StoreLogEntity>>(page, listView.loadingLayout, callBack) {})
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: StoreLogEntity?, position: Int) {
            var tvCode = holder.findView<TextView>(R.id.tvUserName)
            var tvDate = holder.findView<TextView>(R.id.tvDate)
            var tvCount = holder.findView<TextView>(R.id.tvCount)
            var tvStatus = holder.findView<TextView>(R.id.tvStatus)

            tvCode.text = entity!!.orderCode
            tvDate.text = entity.orderDate
            // The quantity is followed by a grey unit through an HTML font tag; a quantity of 3
            // shows as 3 and then the grey unit.
            tvCount.text = Html.fromHtml(entity.quantity.toString() + "<font  color= #cccccc>件</font>")

            if (listType != 1) {
                tvStatus.visibility = View.GONE
                // Lists other than type 1 hide the status and move the count down by the px48
                // dimension as top padding.
                tvCount.setPadding(0, resources.getDimensionPixelSize(R.dimen.px48), 0, 0)
            } else {
                // The text is cleared first because holders are recycled; any status other than
                // -1, 1, 2 or 3 leaves it blank.
                tvStatus.text = ""
                when (entity.status) {
                    -1 -> tvStatus.text = "已取消"
                    1 -> tvStatus.text = "已申请"
                    2 -> tvStatus.text = "拣货中"
                    3 -> tvStatus.text = "已出仓"
                }
            }
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)

            // The order code is asserted non-null, so a row with no code throws when tapped.
            var orderCode = getItems()[position].orderCode!!
            var orderId = getItems()[position].orderId

            CommonActivity.fragmentHelper.pushFragment(StoreLogDetailFragment(listType, orderCode, orderId))
        }
    }

    inner class ScrollTopListener(private val listView: DefaultListView) : RecyclerView.OnScrollListener() {
        /**
         * One listener per list, created once and set again on the shared btnTop each time this
         * list scrolls past the threshold, so the button scrolls whichever list scrolled last.
         */
        private val scrollTopListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                (listView.rvList!!.layoutManager as LinearLayoutManager).scrollToPosition(0)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // The threshold is strict: a first visible position of 6 shows the button, and 5 or
            // less hides it.
            var pos = (listView.rvList!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            if (pos > 5) {
                btnTop!!.visibility = View.VISIBLE
                btnTop!!.setOnClickListener(scrollTopListener)
            } else {
                btnTop!!.visibility = View.GONE
            }
        }
    }
}
