/*
 * Shows a paged list of coupons the user can pick, and keeps the tapped coupon so that a caller
 * can read it through getSelectedCoupon. Loading runs through the inner adapter's loadPage, which
 * uses isOnline to choose between logistics coupon codes and a filtered meManager.getCoupons
 * query. The filter values travel from the second constructor through the fragment arguments and
 * into fields in onCreate. Tapping a row stores the coupon and then calls the current activity's
 * back handling, so getSelectedCoupon returns null until a row has been tapped.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.util.MoneyFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.CouponEntity
import com.torravex.model.LogisticsHalfWaysEntity
import java.text.SimpleDateFormat

/**
 * 优惠卷选择Fragment
 **/
@SuppressLint("ValidFragment")
class TicketSelectFragment : CommonFragment {
    companion object {
        /**
         * These Bundle keys are written by the filter constructor and read back in onCreate, so
         * both sides must use the same constants.
         */
        val storeIdKey = "TicketSelectFragmentStoreIdKey"
        val goodsTypeKey = "TicketSelectFragmentGoodsTypeKey"
        val minAmountKey = "TicketSelectFragmentMinAmountKey"
        val maxAmountKey = "TicketSelectFragmentMaxAmountKey"
        val weightKey = "TicketSelectFragmentWeightKey"
        val volumeKey = "TicketSelectFragmentVolumeKey"
        val logisticsPointsKey = "TicketSelectFragmentLogisticsPointsKey"
    }

    /**
     * Created in onCreateView; onViewCreated and loadPage dereference it with !!, so they rely on
     * the view already existing.
     */
    private var listView: DefaultListView? = null

    /**
     * Set only by onItemClick.
     */
    private var selectedCoupon: CouponEntity? = null

    /**
     * Filled only from the arguments; with the no-argument constructor they stay 0.0, and they are
     * unused there because isOnline stays true.
     */
    private var minAmount = 0.0
    private var maxAmount = 0.0
    private var weight = 0.0
    private var volume = 0.0

    /**
     * Built during field initialisation with this fragment, so the inner adapter can reach
     * listView and the filter fields.
     */
    private val adapter: CouponListAdapter = CouponListAdapter(this)

    /**
     * True sends every page load to logisticsManager.listCouponCodes; false sends it to
     * meManager.getCoupons.
     */
    private var isOnline = true

    private var storeId = 0
    private var goodsType = 0
    /**
     * Stored in the arguments as Gson JSON because a Bundle cannot hold this list type directly.
     */
    private var logisticsPoints: List<LogisticsHalfWaysEntity>? = null

    /**
     * Sets no arguments, so onCreate leaves isOnline true and the fields at their defaults.
     */
    constructor() {
        isOnline = true
    }

    /**
     * These filters go unchanged to meManager.getCoupons; they are kept in the arguments, and
     * onCreate reads them back and clears isOnline, which routes loading there instead of to the
     * logistics coupon list.
     */
    constructor(storeId: Int, goodsType: Int, minAmount: Double, maxAmount: Double, weight: Double, volume: Double, logisticsPoints: List<LogisticsHalfWaysEntity>?) {
        arguments = Bundle().apply {
            putInt(storeIdKey, storeId)
            putInt(goodsTypeKey, goodsType)
            putDouble(minAmountKey, minAmount)
            putDouble(maxAmountKey, maxAmount)
            putDouble(weightKey, weight)
            putDouble(volumeKey, volume)
            putString(logisticsPointsKey, Gson().toJson(logisticsPoints))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the filter constructor sets arguments; the system keeps them when it re-creates
        // this fragment through the no-argument constructor.
        arguments?.run {
            storeId = getInt(storeIdKey)
            goodsType = getInt(goodsTypeKey)
            minAmount = getDouble(minAmountKey)
            maxAmount = getDouble(maxAmountKey)
            weight = getDouble(weightKey)
            volume = getDouble(volumeKey)
            // The anonymous TypeToken keeps the generic element type, so Gson rebuilds a List of
            // LogisticsHalfWaysEntity rather than untyped maps.
            logisticsPoints = Gson().fromJson(getString(logisticsPointsKey), object : TypeToken<List<LogisticsHalfWaysEntity>>() {}.type)
            isOnline = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // context!! throws if the fragment is not attached; the list view is the fragment's entire
        // view.
        listView = DefaultListView(context!!)
        return listView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "优惠券选择"
        listView!!.setDataAdapter(adapter)
        // Sets the image and text on the list's loading layout for the case where there are no
        // coupons.
        listView!!.loadingLayout!!.setNoneContent(R.mipmap.me_search_none, "你没有可用的优惠券")
    }

    /**
     * 显示隐藏规则
     **/
    private fun showIntroduction(view: TextView, introduction: String?) {
        // A click listener is attached, so the rule text is only acted on when tvRule is tapped; a
        // null introduction is passed on as is.
        view.setOnClickListener(IntroClickListener(introduction))
    }

    fun getSelectedCoupon(): CouponEntity? {
        return selectedCoupon
    }

    inner class CouponListAdapter(private val fragment: TicketSelectFragment) : BaseListAdapter<CouponEntity>() {

        private val dateFormat = SimpleDateFormat("yyyy.MM.dd")

        override fun bindItemView(viewHolder: ViewHolder<*>, entity: CouponEntity?, position: Int) {
            val tvPriceValue = viewHolder.findView(R.id.tvPriceValue) as TextView
            val tvExplain = viewHolder.findView(R.id.tvExplain) as TextView
            val tvName = viewHolder.findView(R.id.tvName) as TextView
            val tvTermOfUse = viewHolder.findView(R.id.tvTermOfUse) as TextView
            val tvEndDate = viewHolder.findView(R.id.tvEndDate) as TextView
            val tvRule = viewHolder.findView(R.id.tvRule) as TextView
            // entity!! requires the adapter never to bind a null item.
            tvPriceValue.text = "￥${MoneyFormatter.formatFloat(entity!!.priceValue)}"
            // A startPrice of 0 or below shows the no-minimum text; a startPrice of 100 shows the
            // threshold text built from MoneyFormatter's output for 100.
            if (entity.startPrice > 0) {
                tvExplain.text = "满" + MoneyFormatter.formatFloat(entity.startPrice) + "元可用"
            } else {
                tvExplain.text = "无最低金额限制"
            }
            tvName.text = entity.name
            tvTermOfUse.text = entity.termOfUse
            // The expiry suffix is appended to endDate formatted with the yyyy.MM.dd pattern.
            tvEndDate.text = dateFormat.format(entity.endDate) + "到期"
            showIntroduction(tvRule, entity.introduction)
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.me_tickets_item, null)
        }

        override fun loadPage(pageIndex: Int, callBack: (List<CouponEntity>?) -> Unit) {
            // The isOnline flag, cleared in onCreate when the filter constructor's arguments are
            // there, picks the coupon source for every page.
            if (this@TicketSelectFragment.isOnline) {
                // pageIndex and callBack are each passed twice: once as the callback's own fields,
                // and once to the LoadingListCallback base together with the loading layout.
                val loadCallBack = OnlineCouponCallback(pageIndex, callBack, pageIndex, fragment.listView!!.loadingLayout, callBack)
                HsbApplication.instance.logisticsManager.listCouponCodes(loadCallBack)
            } else {
                val loadCallBack = LocalCouponCallback(pageIndex, callBack, pageIndex, fragment.listView!!.loadingLayout, callBack)
                // Every filter is sent exactly as onCreate read it, and logisticsPoints may be
                // null.
                HsbApplication.instance.meManager.getCoupons(fragment.storeId, fragment.goodsType, fragment.minAmount, fragment.maxAmount, fragment.weight, fragment.volume, fragment.logisticsPoints, loadCallBack)
            }
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            // Index into the items currently held by the adapter; the coupon is stored before the
            // back handling runs.
            fragment.selectedCoupon = getItems()[position]
            // This runs only after the coupon has been stored, so a caller reading
            // getSelectedCoupon as the screen leaves sees the tapped coupon.
            BaseActivity.currentActivity.handleBackPress()
        }

        /**
         * Adds no behaviour beyond LoadingListCallback; its private pageIndex and callBack repeat
         * the values passed to the base class.
         */
        inner class OnlineCouponCallback(private val pageIndex: Int, private val callBack: (List<CouponEntity>?) -> Unit, pageIndex1: Int, layout: LoadingLayout?, callBack1: (List<CouponEntity>?) -> Unit) : LoadingListCallback<List<CouponEntity>>(pageIndex1, layout, callBack1)

        /**
         * Same shape as OnlineCouponCallback, used for the filtered meManager query.
         */
        inner class LocalCouponCallback(private val pageIndex: Int, private val callBack: (List<CouponEntity>?) -> Unit, pageIndex1: Int, layout: LoadingLayout?, callBack1: (List<CouponEntity>?) -> Unit) : LoadingListCallback<List<CouponEntity>>(pageIndex1, layout, callBack1)
    }
}
