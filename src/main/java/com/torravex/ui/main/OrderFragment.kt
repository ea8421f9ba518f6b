package com.torravex.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.DefaultViewPager
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.ui.widget.RadioLayout
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.ExpressOrderEntity
import com.torravex.model.LogisticsOrderEntity
import com.torravex.model.PayMethodDataEntity
import com.torravex.ui.Express.ExpressOrderAdapter
import com.torravex.ui.MainActivity
import com.torravex.ui.common.Permission
import com.torravex.ui.common.PermissionClickListener
import com.torravex.ui.logistics.LogisticsOrderAdapter
import com.torravex.ui.logistics.LogisticsSureFragment
import com.torravex.ui.me.PayWayFragment

/**
 * 订单 Fragment
 */
@SuppressLint("ValidFragment")
class OrderFragment : CommonFragment() {

    private var logisticsInitialized: Boolean = false
    private var expressInitialized: Boolean = false
    /**
     * Set only while the in-progress logistics list is bound with items. It is combined with
     * expressHasItems for the main-tab dot.
     */
    private var logisticsHasItems = false
    private var expressHasItems = false
    private var expressPageListener: ViewPager.OnPageChangeListener? = null
    private var logisticsPageListener: ViewPager.OnPageChangeListener? = null
    private var loadingLayout: LoadingLayout? = null
    private val logisticsTabTitles: Array<String> = arrayOf("全部", "进行中", "已完成", "已取消")
    /**
     * Indexed by page position, in the same order as the titles.
     */
    private val logisticsTypes = arrayOf(1, 2, 3, 4)

    // Express Order
    private val expressTabTitles = arrayOf("全部", "进行中", "已完成", "已取消")
    /**
     * Indexed by page position. The 2 at index 1 marks the in-progress list that drives the
     * express badge.
     */
    private val expressTypes = intArrayOf(1, 2, 3, 4)

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.main_order, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        de.greenrobot.event.EventBus.getDefault().a(this)

        val viewTabs = view.findViewById<RadioLayout>(R.id.rlTabs)
        viewTabs.setOnCheckedChangeListener(object : RadioLayout.OnCheckedButtonChangeListener {
            override fun onButtonChecked(radioLayout: RadioLayout?, button: CompoundButton?) {
                if (button != null) {
                    // Exactly one of the two order containers is visible, following the checked
                    // tab.
                    if (button.id == R.id.rbLogistics) {
                        requireView().findViewById<FrameLayout>(R.id.flLogisticsOrder).visibility = View.VISIBLE
                        requireView().findViewById<FrameLayout>(R.id.flExpressOrder).visibility = View.GONE
                    } else if (button.id == R.id.rbExpress) {
                        requireView().findViewById<FrameLayout>(R.id.flLogisticsOrder).visibility = View.GONE
                        requireView().findViewById<FrameLayout>(R.id.flExpressOrder).visibility = View.VISIBLE
                    }
                }
            }
        })

        val flCount = view.findViewById<FrameLayout>(R.id.flLogisticsCount)
        // The badge stays hidden until the in-progress logistics list reports items.
        flCount.visibility = View.GONE

        // Both pagers need the inflated view, so they are set up here rather than in onCreateView.
        setupExpressPager()
        setupLogisticsPager()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        de.greenrobot.event.EventBus.getDefault().b(this)
    }

    fun onEventMainThread(event: PayWayFragment.PayResultEvent) {
        // The sender name matches the class name passed when payment starts, so payment results
        // meant for other screens are ignored.
        if (event.senderName == javaClass.name) {
            if (event.isSuccess) {
                // This reloads only the list that started the last payment. It stays null until a
                // payment has been started from this fragment.
                if (loadingLayout != null) {
                    loadingLayout?.load()
                }
            }
        }
    }

    /**
     * 物流订单
     */
    private fun setupLogisticsPager() {
        setupTabs(requireView().findViewById(R.id.vPagerLogistics), requireView().findViewById(R.id.tabsLogistics), logisticsTabTitles)
        logisticsPageListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Positions past the created pages are ignored rather than indexing out of range.
                if (requireView().findViewById<DefaultViewPager>(R.id.vPagerLogistics).pageViews.size > position) {
                    val listView = requireView().findViewById<DefaultViewPager>(R.id.vPagerLogistics).pageViews[position] as DefaultListView
                    if (listView != null) {
                        // The adapter is created once per page. Later selections only reload the
                        // existing list.
                        if (listView.rvList?.adapter == null) {
                            val adapter = object : LogisticsOrderAdapter(requireContext(), listView.loadingLayout!!, logisticsTypes[position]) {

                                override fun onPay(orderEntity: LogisticsOrderEntity) {
                                    PayWayFragment.launcher.startPaymentWithSender(context, orderEntity.id, "物流运费", "物流运费 " + orderEntity.amount, PayMethodDataEntity.PaymentType.ZPT, this@OrderFragment.javaClass.name)
                                    // Remembered so the list can be reloaded once the payment result arrives
                                    this@OrderFragment.loadingLayout = loadingLayout
                                }

                                override fun loadPage(page: Int, callBack: (List<LogisticsOrderEntity>) -> Unit) {
                                    super.loadPage(page, callBack)
                                    // Only the list whose type is 2 (page index 1) drives the
                                    // count badge. The other pages never touch it.
                                    if (logisticsTypes[position] == 2) {
                                        if (items.size > 0) {
                                            requireView().findViewById<TextView>(R.id.tvLogisticsCount).text = "" + items.size
                                            requireView().findViewById<FrameLayout>(R.id.flLogisticsCount).visibility = View.VISIBLE
                                        } else {
                                            requireView().findViewById<FrameLayout>(R.id.flLogisticsCount).visibility = View.GONE
                                        }
                                    }
                                }

                                override fun bindItemView(holder: BaseListAdapter<LogisticsOrderEntity>.ViewHolder<*>, entity: LogisticsOrderEntity?, index: Int) {
                                    super.bindItemView(holder, entity, position)
                                    if (logisticsTypes[position] == 2) {
                                        // Reset before recounting so that an emptied in-progress
                                        // list clears its share of the main-tab dot.
                                        logisticsHasItems = false
                                        if (items.size > 0) {
                                            requireView().findViewById<TextView>(R.id.tvLogisticsCount).text = "" + items.size
                                            requireView().findViewById<FrameLayout>(R.id.flLogisticsCount).visibility = View.VISIBLE
                                            logisticsHasItems = true
                                        } else {
                                            requireView().findViewById<FrameLayout>(R.id.flLogisticsCount).visibility = View.GONE
                                        }
                                    }
                                    postMainTabEvent()
                                }
                            }
                            listView.setDataAdapter(adapter)
                        }
                        listView.loadingLayout!!.load()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
        requireView().findViewById<DefaultViewPager>(R.id.vPagerLogistics).addOnPageChangeListener(logisticsPageListener)
    }

    /**
     * 快递订单
     */
    private fun setupExpressPager() {
        setupTabs(requireView().findViewById(R.id.vPagerExpress), requireView().findViewById(R.id.tabsExpress), expressTabTitles)
        expressPageListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (requireView().findViewById<DefaultViewPager>(R.id.vPagerExpress).pageViews.size > position) {
                    val listView = requireView().findViewById<DefaultViewPager>(R.id.vPagerExpress).pageViews[position] as DefaultListView
                    if (listView != null) {
                        if (listView.rvList?.adapter == null) {
                            val adapter = object : ExpressOrderAdapter(listView.loadingLayout!!, expressTypes[position]) {

                                override fun loadPage(page: Int, callBack: (List<ExpressOrderEntity>) -> Unit) {
                                    super.loadPage(page, callBack)
                                    if (expressTypes[position] == 2) {
                                        if (items.size > 0) {
                                            requireView().findViewById<FrameLayout>(R.id.flExpressCount).visibility = View.VISIBLE
                                            requireView().findViewById<TextView>(R.id.tvExpressCount).text = "" + items.size
                                        } else {
                                            requireView().findViewById<FrameLayout>(R.id.flExpressCount).visibility = View.GONE
                                        }
                                    }
                                }

                                override fun bindItemView(holder: BaseListAdapter<ExpressOrderEntity>.ViewHolder<*>, entity: ExpressOrderEntity?, index: Int) {
                                    super.bindItemView(holder, entity, position)
                                    if (expressTypes[position] == 2) {
                                        expressHasItems = false
                                        if (items.size > 0) {
                                            requireView().findViewById<FrameLayout>(R.id.flExpressCount).visibility = View.VISIBLE
                                            requireView().findViewById<TextView>(R.id.tvExpressCount).text = "" + items.size
                                            expressHasItems = true
                                        } else {
                                            requireView().findViewById<FrameLayout>(R.id.flExpressCount).visibility = View.GONE
                                        }
                                    }
                                    postMainTabEvent()
                                }
                            }
                            listView.setDataAdapter(adapter)
                        }
                        listView.loadingLayout!!.load()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        requireView().findViewById<DefaultViewPager>(R.id.vPagerExpress).addOnPageChangeListener(expressPageListener)
    }

    private fun setupTabs(pager: DefaultViewPager, layout: TabLayout, titles: Array<String>) {
        // One list view is added per title, so a page position also indexes the matching types
        // array. Titles and types must stay the same length.
        for (index in titles.indices) {
            pager.pageViews.add(DefaultListView(BaseActivity.getCurrentActivity()))
        }

        pager.adapter.notifyDataSetChanged()
        pager.setPagerTitles(titles)
        // The limit is above the four pages, so every page stays attached and keeps its adapter
        // between selections.
        pager.offscreenPageLimit = 6
        layout.setupWithViewPager(pager)
        layout.setTabsFromPagerAdapter(pager.adapter)
    }

    override fun onResume() {
        super.onResume()

        // Without a login and the SellerOrder permission, the whole content is hidden and no list
        // is loaded.
        if (!canViewOrders()) {
            requireView().findViewById<LinearLayout>(R.id.llContent).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
            // Page 1 (type 2, in progress) is loaded first even when another page is showing, so
            // the count badge and the main-tab dot are worked out on every resume.
            if (requireView().findViewById<DefaultViewPager>(R.id.vPagerLogistics).currentItem != 1) {
                // Fields on this listener are assigned during view creation, so a null listener
                // simply skips loading.
                logisticsPageListener?.onPageSelected(1)
            }
            // Page 0 is loaded only on the first resume. After that, the current page is reloaded
            // below, so the default page is not fetched again.
            if (!logisticsInitialized) {
                logisticsPageListener?.onPageSelected(0)
                logisticsInitialized = true
            }
            // onPageSelected builds a page's adapter only once and calls load() on every call, so
            // this refreshes the visible page. When the current page is 1, that page is loaded
            // here only once.
            logisticsPageListener?.onPageSelected(requireView().findViewById<DefaultViewPager>(R.id.vPagerLogistics).currentItem)
            HsbApplication.getInstance().logisticsManager.queryExpressEnabled(object : ResultCallback2<Boolean>() {
                override fun onResult(s: String?, b: Boolean?) {
                    if (!TextUtils.isEmpty(s)) {
                        Toast.makeText(BaseActivity.getCurrentActivity(), s, Toast.LENGTH_SHORT).show()
                    } else {

                        // An empty message is taken to mean the flag is present. A null flag here
                        // throws.
                        if (b!!) {
                            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                            requireView().findViewById<RadioLayout>(R.id.rlTabs).visibility = View.VISIBLE
                            if (requireView().findViewById<DefaultViewPager>(R.id.vPagerExpress).currentItem != 1) {
                                expressPageListener!!.onPageSelected(1)
                            }
                            // On the first enabled result the express tab is checked. Later
                            // resumes keep whatever tab the user chose and just reload the current
                            // express page.
                            if (!expressInitialized) {
                                expressPageListener!!.onPageSelected(0)
                                expressInitialized = true
                                requireView().findViewById<RadioLayout>(R.id.rlTabs).check(requireView().findViewById<RadioButton>(R.id.rbExpress))
                            } else {
                                expressPageListener!!.onPageSelected(requireView().findViewById<DefaultViewPager>(R.id.vPagerExpress).currentItem)
                            }

                            // The flag is used once. When it is true, the logistics tab and its
                            // first page are shown. The key is removed either way, so later
                            // resumes are unaffected.
                            if (HsbApplication.getInstance().getCache().containsKey(LogisticsSureFragment.fromCreateKey)) {
                                if (HsbApplication.getInstance().getCache()[LogisticsSureFragment.fromCreateKey] == true) {
                                    requireView().findViewById<RadioLayout>(R.id.rlTabs).check(requireView().findViewById<RadioButton>(R.id.rbLogistics))
                                    requireView().findViewById<DefaultViewPager>(R.id.vPagerLogistics).currentItem = 0
                                }
                                HsbApplication.getInstance().getCache().remove(LogisticsSureFragment.fromCreateKey)
                            }
                        } else {
                            // With express disabled, the tab switch is hidden and only the
                            // logistics orders are shown.
                            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                            requireView().findViewById<RadioLayout>(R.id.rlTabs).visibility = View.GONE
                            requireView().findViewById<FrameLayout>(R.id.flLogisticsOrder).visibility = View.VISIBLE
                            requireView().findViewById<FrameLayout>(R.id.flExpressOrder).visibility = View.GONE
                        }
                    }
                }

            })
        }
    }

    /**
     * Sent after each bind, so the main tab follows the latest counts from both lists.
     */
    private fun postMainTabEvent() {
        val event2 = MainActivity.OrderPointEvent()
        event2.type = 2
        // The dot shows while either the logistics or the express in-progress list has items. One
        // empty list alone does not hide it.
        event2.visible = logisticsHasItems || expressHasItems
        de.greenrobot.event.EventBus.getDefault().c(event2)
    }

    private fun canViewOrders(): Boolean {
        // Both conditions are required. Either one missing hides the orders.
        return HsbApplication.getInstance().isLoggedIn() && PermissionClickListener.hasPermission(Permission.SellerOrder)
    }
}
