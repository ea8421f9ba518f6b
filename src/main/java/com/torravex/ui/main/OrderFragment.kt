/*
 * Shows a seller's orders in two swipeable lists, logistics and express, each split into four
 * status tabs, and keeps count badges and a main-tab dot in step with the in-progress orders.
 * setupTabs fills each pager with list views, and each pager's page listener builds a list's
 * adapter the first time its page is selected and reloads the list on every selection. onResume
 * drives those listeners directly, so the in-progress page of each shown pager is loaded on every
 * resume, whichever tab is visible. The in-progress adapters write logisticsHasItems and
 * expressHasItems, and postMainTabEvent combines them into an EventBus event. A matching payment
 * result reloads the logistics list that started the payment.
 */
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

    /**
     * Becomes true after the first resume that has order permission. Until then, onResume also
     * selects page 0 so the All tab gets an adapter and loads.
     */
    private var logisticsInitialized: Boolean = false
    /**
     * Same role for the express pager, but it is set only once the asynchronous check allows
     * express orders. Its first pass also switches the top tabs to express.
     */
    private var expressInitialized: Boolean = false
    /**
     * Set only while the in-progress logistics list is bound with getItems(). It is combined with
     * expressHasItems for the main-tab dot.
     */
    private var logisticsHasItems = false
    /**
     * Express counterpart of logisticsHasItems, written only by the adapter of the express
     * in-progress page.
     */
    private var expressHasItems = false
    /**
     * Kept in a field so onResume can call onPageSelected itself to build and load a page without
     * the user swiping.
     */
    private var expressPageListener: ViewPager.OnPageChangeListener? = null
    private var logisticsPageListener: ViewPager.OnPageChangeListener? = null
    /**
     * The loading layout of the logistics list whose row last started a payment. onEventMainThread
     * reloads it when that payment succeeds. It is null until the first payment.
     */
    private var loadingLayout: LoadingLayout? = null
    /**
     * Titles map by index to logisticsTypes: All to 1, In progress to 2, Completed to 3, Cancelled
     * to 4. Only type 2 drives the badge and the dot.
     */
    private val logisticsTabTitles: Array<String> = arrayOf("全部", "进行中", "已完成", "已取消")
    private val logisticsTypes = arrayOf(1, 2, 3, 4)

    // Express Order
    private val expressTabTitles = arrayOf("全部", "进行中", "已完成", "已取消")
    /**
     * Same index-to-type mapping as the logistics tabs, so position 1 (type 2) is the in-progress
     * list here too.
     */
    private val expressTypes = intArrayOf(1, 2, 3, 4)

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        // With a null parent, the layout attributes on the layout's root element are not applied.
        return inflater.inflate(R.layout.main_order, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration lasts from view creation to onDestroyView, so payment results are only
        // handled while a view exists.
        de.greenrobot.event.EventBus.getDefault().register(this)

        val viewTabs = view.findViewById<RadioLayout>(R.id.rlTabs)
        // Only one order container is shown at a time. Any other button id leaves both containers
        // as they are.
        viewTabs.setOnCheckedChangeListener(object : RadioLayout.OnCheckedButtonChangeListener {
            override fun onButtonChecked(radioLayout: RadioLayout?, button: CompoundButton?) {
                if (button != null) {
                    if (button.id == R.id.rbLogistics) {
                        view!!.findViewById<FrameLayout>(R.id.flLogisticsOrder).visibility = View.VISIBLE
                        view!!.findViewById<FrameLayout>(R.id.flExpressOrder).visibility = View.GONE
                    } else if (button.id == R.id.rbExpress) {
                        view!!.findViewById<FrameLayout>(R.id.flLogisticsOrder).visibility = View.GONE
                        view!!.findViewById<FrameLayout>(R.id.flExpressOrder).visibility = View.VISIBLE
                    }
                }
            }
        })

        val flCount = view.findViewById<FrameLayout>(R.id.flLogisticsCount)
        // The badge stays hidden until the in-progress logistics list reports getItems().
        flCount.visibility = View.GONE

        // Both pagers get their pages and listeners here, but no list loads until onResume calls
        // onPageSelected.
        setupExpressPager()
        setupLogisticsPager()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        de.greenrobot.event.EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls this on the main thread. The sender check skips results from payments started
     * elsewhere, because onPay passes this class name to PayWayFragment. A failed payment, or no
     * payment started yet, changes nothing.
     */
    fun onEventMainThread(event: PayWayFragment.PayResultEvent) {
        if (event.senderName == javaClass.name) {
            if (event.isSuccess) {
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
        // The list views must exist before the listener below can index views[position].
        setupTabs(view!!.findViewById(R.id.vPagerLogistics), view!!.findViewById(R.id.tabsLogistics), logisticsTabTitles)
        logisticsPageListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Positions beyond the added list views are ignored.
                if (view!!.findViewById<DefaultViewPager>(R.id.vPagerLogistics).views.size > position) {
                    val listView = view!!.findViewById<DefaultViewPager>(R.id.vPagerLogistics).views[position] as DefaultListView
                    if (listView != null) {
                        // The adapter is built once per page, and later selections skip straight
                        // to the reload. logisticsTypes[position] picks the status: for example,
                        // position 1 gives type 2, the in-progress list.
                        if (listView.rvList?.adapter == null) {
                            val adapter = object : LogisticsOrderAdapter(context!!, listView.loadingLayout!!, logisticsTypes[position]) {

                                override fun onPay(orderEntity: LogisticsOrderEntity?) {
                                    PayWayFragment.startPaymentWithSender(context!!, orderEntity!!.id, "物流运费", "物流运费 " + orderEntity.amount, PayMethodDataEntity.PaymentType.INSTANCE.getZPT(), this@OrderFragment.javaClass.name)
                                    // Remembered so the list can be reloaded once the payment result arrives
                                    this@OrderFragment.loadingLayout = loadingLayout
                                }

                                // After super.loadPage is called, the badge is set from getItems()
                                // as it stands then. The callback also clears the badge when it
                                // finds the in-progress list empty.
                                override fun loadPage(page: Int, callBack: (List<LogisticsOrderEntity>?) -> Unit) {
                                    super.loadPage(page) { list ->
                                        callBack(list)
                                        // An empty in-progress list binds no rows, so its badge and
                                        // its share of the main-tab dot are cleared here.
                                        if (logisticsTypes[position] == 2 && getItems().isEmpty()) {
                                            view?.findViewById<FrameLayout>(R.id.flLogisticsCount)?.visibility = View.GONE
                                            logisticsHasItems = false
                                            postMainTabEvent()
                                        }
                                    }
                                    if (logisticsTypes[position] == 2) {
                                        if (getItems().size > 0) {
                                            // The badge text is the number of rows held: for
                                            // example, 3 in-progress orders show "3".
                                            view!!.findViewById<TextView>(R.id.tvLogisticsCount).text = "" + getItems().size
                                            view!!.findViewById<FrameLayout>(R.id.flLogisticsCount).visibility = View.VISIBLE
                                        } else {
                                            view!!.findViewById<FrameLayout>(R.id.flLogisticsCount).visibility = View.GONE
                                        }
                                    }
                                }

                                // Each bound row of the in-progress list recomputes the badge and
                                // flag from the whole list, so binding 5 rows sets the same count
                                // 5 times.
                                override fun bindItemView(holder: BaseListAdapter<LogisticsOrderEntity>.ViewHolder<*>, entity: LogisticsOrderEntity?, index: Int) {
                                    super.bindItemView(holder, entity, index)
                                    if (logisticsTypes[position] == 2) {
                                        // Reset before recounting. An emptied list binds no rows;
                                        // loadPage clears its share instead.
                                        logisticsHasItems = false
                                        if (getItems().size > 0) {
                                            view!!.findViewById<TextView>(R.id.tvLogisticsCount).text = "" + getItems().size
                                            view!!.findViewById<FrameLayout>(R.id.flLogisticsCount).visibility = View.VISIBLE
                                            logisticsHasItems = true
                                        } else {
                                            view!!.findViewById<FrameLayout>(R.id.flLogisticsCount).visibility = View.GONE
                                        }
                                    }
                                    // Posted after binds on every tab. Other tabs leave both flags
                                    // unchanged and just repost the current combination.
                                    postMainTabEvent()
                                }
                            }
                            listView.setDataAdapter(adapter)
                        }
                        // Runs on every selection, including the first, so revisiting a tab or
                        // resuming reloads the list.
                        listView.loadingLayout!!.load()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
        // Attached only after setupTabs, so swiping also builds and reloads pages through the same
        // path as onResume.
        view!!.findViewById<DefaultViewPager>(R.id.vPagerLogistics).addOnPageChangeListener(logisticsPageListener!!)
    }

    /**
     * 快递订单
     */
    private fun setupExpressPager() {
        setupTabs(view!!.findViewById(R.id.vPagerExpress), view!!.findViewById(R.id.tabsExpress), expressTabTitles)
        expressPageListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (view!!.findViewById<DefaultViewPager>(R.id.vPagerExpress).views.size > position) {
                    val listView = view!!.findViewById<DefaultViewPager>(R.id.vPagerExpress).views[position] as DefaultListView
                    if (listView != null) {
                        if (listView.rvList?.adapter == null) {
                            // Unlike the logistics adapter, this one takes no context and has no
                            // onPay override, so express rows never set loadingLayout.
                            val adapter = object : ExpressOrderAdapter(listView.loadingLayout!!, expressTypes[position]) {

                                // Mirrors the logistics loadPage, using the express badge views
                                // flExpressCount and tvExpressCount.
                                override fun loadPage(page: Int, callBack: (List<ExpressOrderEntity>?) -> Unit) {
                                    super.loadPage(page) { list ->
                                        callBack(list)
                                        if (expressTypes[position] == 2 && getItems().isEmpty()) {
                                            view?.findViewById<FrameLayout>(R.id.flExpressCount)?.visibility = View.GONE
                                            expressHasItems = false
                                            postMainTabEvent()
                                        }
                                    }
                                    if (expressTypes[position] == 2) {
                                        if (getItems().size > 0) {
                                            view!!.findViewById<FrameLayout>(R.id.flExpressCount).visibility = View.VISIBLE
                                            view!!.findViewById<TextView>(R.id.tvExpressCount).text = "" + getItems().size
                                        } else {
                                            view!!.findViewById<FrameLayout>(R.id.flExpressCount).visibility = View.GONE
                                        }
                                    }
                                }

                                // Mirrors the logistics bind: each bound row of the in-progress
                                // express list resets expressHasItems and recomputes it from the
                                // whole list.
                                override fun bindItemView(holder: BaseListAdapter<ExpressOrderEntity>.ViewHolder<*>, entity: ExpressOrderEntity?, index: Int) {
                                    super.bindItemView(holder, entity, index)
                                    if (expressTypes[position] == 2) {
                                        expressHasItems = false
                                        if (getItems().size > 0) {
                                            view!!.findViewById<FrameLayout>(R.id.flExpressCount).visibility = View.VISIBLE
                                            view!!.findViewById<TextView>(R.id.tvExpressCount).text = "" + getItems().size
                                            expressHasItems = true
                                        } else {
                                            view!!.findViewById<FrameLayout>(R.id.flExpressCount).visibility = View.GONE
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
        view!!.findViewById<DefaultViewPager>(R.id.vPagerExpress).addOnPageChangeListener(expressPageListener!!)
    }

    /**
     * Adds one DefaultListView per title, so each pager gets four pages whose indices line up with
     * its types array.
     */
    private fun setupTabs(pager: DefaultViewPager, layout: TabLayout, titles: Array<String>) {
        for (index in titles.indices) {
            // The list views are built with BaseActivity.currentActivity, not this fragment's own
            // context.
            pager.views.add(DefaultListView(BaseActivity.currentActivity))
        }

        // The pager must already have an adapter. Notifying it makes the new views count as pages
        // before the titles and tabs are attached.
        pager.adapter!!.notifyDataSetChanged()
        pager.setPagerTitles(titles)
        // A limit of 6 is above the four pages, so every page view stays alive when swiping and
        // keeps its adapter.
        pager.offscreenPageLimit = 6
        layout.setupWithViewPager(pager)
        layout.setTabsFromPagerAdapter(pager.adapter)
    }

    override fun onResume() {
        super.onResume()

        // Without login or the SellerOrder permission, all content is hidden and nothing loads.
        if (!canViewOrders()) {
            view!!.findViewById<LinearLayout>(R.id.llContent).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
            // Makes sure the in-progress page (position 1) has an adapter and loads, so the badge
            // and dot follow it even while another tab is shown. If it is already current, the
            // call for the current item covers it.
            if (view!!.findViewById<DefaultViewPager>(R.id.vPagerLogistics).currentItem != 1) {
                logisticsPageListener?.onPageSelected(1)
            }
            // Example: on the first resume with currentItem 0, the calls run for 1, 0, then 0
            // again. On a later resume showing tab 2, they run for 1 and then 2.
            if (!logisticsInitialized) {
                logisticsPageListener?.onPageSelected(0)
                logisticsInitialized = true
            }
            logisticsPageListener?.onPageSelected(view!!.findViewById<DefaultViewPager>(R.id.vPagerLogistics).currentItem)
            // The callback can arrive after the view is gone, hence the null check. A non-empty
            // message is only shown as a toast, and the tabs stay as they were.
            HsbApplication.instance.logisticsManager.checkCanUseXJKP(object : ResultCallback2<Boolean>() {
                override fun onResult(s: String?, b: Boolean?) {
                    if (view == null) return
                    if (!TextUtils.isEmpty(s)) {
                        Toast.makeText(BaseActivity.currentActivity, s, Toast.LENGTH_SHORT).show()
                    } else {

                        // With no message, the result must carry a Boolean, because it is read
                        // with !!.
                        if (b!!) {
                            // When express access is allowed, the plain title gives way to the
                            // logistics/express radio tabs. The express pager then loads like
                            // logistics: the in-progress page, then page 0 the first time, or else
                            // the current page.
                            view!!.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                            view!!.findViewById<RadioLayout>(R.id.rlTabs).visibility = View.VISIBLE
                            if (view!!.findViewById<DefaultViewPager>(R.id.vPagerExpress).currentItem != 1) {
                                expressPageListener!!.onPageSelected(1)
                            }
                            if (!expressInitialized) {
                                expressPageListener!!.onPageSelected(0)
                                expressInitialized = true
                                // Only the first allowed resume switches the top tabs to express.
                                view!!.findViewById<RadioLayout>(R.id.rlTabs).check(view!!.findViewById<RadioButton>(R.id.rbExpress))
                            } else {
                                expressPageListener!!.onPageSelected(view!!.findViewById<DefaultViewPager>(R.id.vPagerExpress).currentItem)
                            }

                            // A true value under LogisticsSureFragment.fromCreateKey in the
                            // app-wide extras switches to the logistics All tab. The key is
                            // removed whatever its value, so it acts only once.
                            if (HsbApplication.instance.extras.containsKey(LogisticsSureFragment.fromCreateKey)) {
                                if (HsbApplication.instance.extras[LogisticsSureFragment.fromCreateKey] == true) {
                                    // This runs after the express switch above, so it wins even on
                                    // the first allowed resume.
                                    view!!.findViewById<RadioLayout>(R.id.rlTabs).check(view!!.findViewById<RadioButton>(R.id.rbLogistics))
                                    view!!.findViewById<DefaultViewPager>(R.id.vPagerLogistics).currentItem = 0
                                }
                                HsbApplication.instance.extras.remove(LogisticsSureFragment.fromCreateKey)
                            }
                        } else {
                            // Without express access, only logistics orders are shown, and the
                            // radio tabs are hidden.
                            view!!.findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                            view!!.findViewById<RadioLayout>(R.id.rlTabs).visibility = View.GONE
                            view!!.findViewById<FrameLayout>(R.id.flLogisticsOrder).visibility = View.VISIBLE
                            view!!.findViewById<FrameLayout>(R.id.flExpressOrder).visibility = View.GONE
                        }
                    }
                }

            })
        }
    }

    /**
     * Sent after each bind, and after a load that empties an in-progress list, so the main tab
     * follows the latest counts from both lists.
     */
    private fun postMainTabEvent() {
        val event2 = MainActivity.OrderPointEvent()
        event2.type = 2
        // The dot shows while either the logistics or the express in-progress list has getItems(). One
        // empty list alone does not hide it.
        event2.visible = logisticsHasItems || expressHasItems
        de.greenrobot.event.EventBus.getDefault().post(event2)
    }

    /**
     * Both login and the SellerOrder permission are needed. Otherwise onResume hides the order
     * content.
     */
    private fun canViewOrders(): Boolean {
        return HsbApplication.instance.isLoggedIn && PermissionClickListener.hasPermission(Permission.SellerOrder)
    }
}
