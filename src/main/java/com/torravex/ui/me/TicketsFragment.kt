/*
 * Shows the user's coupons on three pages, one per type code 1, 2 and 3, each a DefaultListView
 * backed by a TicketListAdapter that loads coupons of that type. After the view is created, views
 * are looked up and the pages are built, and only then does setupTabs wire the count labels and
 * tabs to the pager. Selecting a page reloads its list and highlights the matching count label,
 * and each load writes the item count into that label. Every resume after the first reloads the
 * visible page, and each resume sets the title and adds the give menu item.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.DefaultViewPager
import com.quasalix.core.util.MoneyFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.CouponEntity
import java.text.SimpleDateFormat

@SuppressLint("ValidFragment")
class TicketsFragment : CommonFragment() {
    private var tabLayout: TabLayout? = null
    private var viewPager: DefaultViewPager? = null
    private var unusedCountView: TextView? = null
    private var expiredCountView: TextView? = null
    private var usedCountView: TextView? = null
    /**
     * Only its size is used, to decide how many pages setupPages builds.
     */
    private val tabTitles = arrayOf("未使用", "已过期", "已使用")
    /**
     * One empty title per page, handed to the pager in setupTabs.
     */
    private val pagerTitles = arrayOf("", "", "")
    /**
     * Filled in setupTabs in unused, expired, used order, so index i matches pager position i.
     */
    private val countViews = ArrayList<TextView>()
    /**
     * Lets onResume skip its reload on the first resume, which comes right after the view is
     * built.
     */
    private var firstResume = true

    private fun initViews() {
        tabLayout = view!!.findViewById(R.id.tabLayout)
        viewPager = view!!.findViewById(R.id.viewPager)
        unusedCountView = view!!.findViewById(R.id.tvUnuser)
        expiredCountView = view!!.findViewById(R.id.tvExpired)
        usedCountView = view!!.findViewById(R.id.tvUsed)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.me_tickets, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        setupPages()
        setupTabs()
    }

    override fun onResume() {
        super.onResume()

        // Later resumes reload the current page, so coming back to this fragment refreshes the
        // visible list.
        if (firstResume)
            firstResume = false
        else {
            val listView = viewPager!!.views[viewPager!!.currentItem] as DefaultListView
            listView.loadingLayout!!.load()
        }

        title = "优惠券"
        // The menu item opens the give screen through GiveMenuClickListener.
        addMenuItem("转赠", GiveMenuClickListener)
    }

    private fun setupPages() {
        val count = tabTitles.size
        // Runs i = 1..3, and i doubles as the coupon type code, so the page at position 0 lists
        // type 1 and position 2 lists type 3.
        for (i in 1..count) {
            val inflater = LayoutInflater.from(requireContext())
            val listView = DefaultListView(requireContext())
            viewPager!!.views.add(listView)

            listView.setDataAdapter(TicketListAdapter(i, listView))

            // Only the type 1 page gets a custom empty view, whose two buttons lead to logistics
            // and goods detail.
            if (i == 1) {
                val noneView = inflater.inflate(R.layout.me_coupon_none, null)
                listView.loadingLayout!!.setNoneView(noneView)

                noneView.findViewById<View>(R.id.btnLogistics).setOnClickListener(LogisticsClickListener)
                noneView.findViewById<View>(R.id.btnGoodsDetail).setOnClickListener(GoodsDetailClickListener)
            }
        }

        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Loads the selected page's list each time it is selected and colors its count label
            // #ff5555, with the rest #333333. This relies on countViews being in the same order as
            // the pages.
            override fun onPageSelected(position: Int) {
                val listView = viewPager!!.views[position] as DefaultListView
                listView.loadingLayout!!.load()

                for (i in countViews.indices) {
                    if (i == position)
                        countViews[i].setTextColor(Color.parseColor("#ff5555"))
                    else
                        countViews[i].setTextColor(Color.parseColor("#333333"))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun setupTabs() {
        countViews.add(unusedCountView!!)
        countViews.add(expiredCountView!!)
        countViews.add(usedCountView!!)

        // Pages were added to viewPager.views in setupPages, so the adapter is notified before
        // titles and tabs are attached.
        viewPager!!.adapter!!.notifyDataSetChanged()
        viewPager!!.setPagerTitles(pagerTitles)
        // A limit of 3 keeps each of the three pages alive off screen.
        viewPager!!.offscreenPageLimit = 3

        tabLayout!!.setupWithViewPager(viewPager!!)
        tabLayout!!.setTabsFromPagerAdapter(viewPager!!.adapter!!)
    }

    /**
     * Used by bindItemView to show a coupon's terms in the intro dialog when its rule view is
     * tapped.
     */
    private fun setIntroClick(view: TextView, text: String) {
        view.setOnClickListener(IntroClickListener(text))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class TicketListAdapter(private val type: Int, private val listView: DefaultListView) : BaseListAdapter<CouponEntity>() {
        private val dateFormat = SimpleDateFormat("yyyy.MM.dd")

        /**
         * The request filters only by type; page is given to LoadingListCallback together with the
         * list's loading layout.
         */
        override fun loadPage(page: Int, callBack: (List<CouponEntity>?) -> Unit) {
            HsbApplication.instance.meManager.getCouponsByType(type, object : LoadingListCallback<List<CouponEntity>>(page, listView.loadingLayout) {
                override fun onData(list: List<CouponEntity>?) {
                    // After the base callback and callBack have run, the label for this adapter's
                    // type is rewritten with the adapter's item count.
                    super.onData(list)
                    callBack(list)

                    when (type) {
                        1 -> unusedCountView!!.text = "未使用" + buildCountSuffix()
                        2 -> expiredCountView!!.text = "已过期" + buildCountSuffix()
                        3 -> usedCountView!!.text = "已使用" + buildCountSuffix()
                    }
                }
            })
        }

        /**
         * Example: 4 items give "(4)", and an empty adapter gives an empty suffix, so the label
         * shows the bare status.
         */
        private fun buildCountSuffix(): String {
            return if (getItems().size > 0) "(" + getItems().size + ")" else ""
        }

        /**
         * Type 1 items use me_tickets_item; types 2 and 3 share me_tickets_expire_item.
         */
        override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
            val view: View?
            if (1 != type)

                view = inflater.inflate(R.layout.me_tickets_expire_item, null)
            else
                view = inflater.inflate(R.layout.me_tickets_item, null)
            return view
        }

        /**
         * Both item layouts must contain all six looked-up ids, since each view is cast to
         * TextView.
         */
        override fun bindItemView(holder: BaseListAdapter<CouponEntity>.ViewHolder<*>, entity: CouponEntity?, position: Int) {
            val priceView = holder.getView(R.id.tvPriceValue) as TextView
            val explainView = holder.getView(R.id.tvExplain) as TextView
            val nameView = holder.getView(com.quasalix.core.R.id.tvName) as TextView
            val introView = holder.getView(R.id.tvIntroduction) as TextView
            val dateView = holder.getView(R.id.tvDate) as TextView
            val ruleView = holder.getView(R.id.tvRule) as TextView

            priceView.text = "￥" + MoneyFormatter.formatFloat(entity!!.priceValue)

            // A positive startPrice is shown as a minimum spend; zero or less shows the no-minimum
            // text.
            if (entity.startPrice > 0) {
                explainView.text = "满" + MoneyFormatter.formatFloat(entity.startPrice) + "元可用"
            } else {
                explainView.text = "无最低金额限制"
            }

            introView.text = entity.introduction
            nameView.text = entity.name

            // Types 1 and 2 show the end date and type 3 shows the used date, each followed by its
            // status suffix.
            when (type) {
                1 -> dateView.text = dateFormat.format(entity.endDate) + "到期"
                2 -> dateView.text = dateFormat.format(entity.endDate) + "已过期"
                3 -> dateView.text = dateFormat.format(entity.usedDate) + "已用"
            }

            setIntroClick(ruleView, entity.termOfUse)
        }
    }
}
