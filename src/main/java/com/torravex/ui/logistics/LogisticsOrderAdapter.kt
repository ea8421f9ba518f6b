/*
 * Pages orders into a list that loads more as it scrolls. loadPage asks the logistics manager for
 * 10 orders per page, filtered by the constructor's status value, and LoadingListCallback passes
 * the result back through loadingLayout. bindItemView fills each row with the sender, the
 * receiver, the halfway stops and the amount. It then picks the status text and whether the pay
 * button shows, from status, paymentType, paymentStatus and insuranceStatus. Pay taps go to the
 * abstract onPay, and row taps open a screen chosen by the order's type.
 */
package com.torravex.ui.logistics

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.util.MoneyFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.LogisticsHalfWaysEntity
import com.torravex.model.LogisticsOrderEntity
import com.torravex.ui.circleLine.CircleOrderActivity

/**
 * 订单列表对象适配器.
 */
abstract class LogisticsOrderAdapter(
        val context: Context,
        val loadingLayout: LoadingLayout,
        private val statusFilte : Int?
) : BaseListAdapter<LogisticsOrderEntity>() {

    init {
        // The same 10 is passed as the page size in loadPage.
        enableLoadMore(10)
        loadingLayout.setNoneContent(R.mipmap.load_order, "暂无订单")
    }

    /**
     * The page number comes from BaseListAdapter, and statusFilte is forwarded as is, including
     * when it is null.
     */
    override fun loadPage(page: Int, callBack: (List<LogisticsOrderEntity>?) -> Unit) {
        HsbApplication.instance.logisticsManager.listLogisticsOrders(statusFilte,page,10,object : LoadingListCallback<List<LogisticsOrderEntity>>(page, loadingLayout, callBack) {

        })
    }

    /**
     * 加载列表视图.
     */
    override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
        return inflater.inflate(
                R.layout.logistics_order_item,
                null
        )
    }

    /**
     * 绑定列表项.
     */
    override fun bindItemView(holder: BaseListAdapter<LogisticsOrderEntity>.ViewHolder<*>, data: LogisticsOrderEntity?, position: Int) {
        // Views are looked up again on every bind because a reused holder may still show another
        // order's values.
        val tvTime = holder.findView(R.id.tvTime) as TextView
        val tvStatus = holder.findView(R.id.tvStatus) as TextView
        val tvUserName = holder.findView(R.id.tvUserName) as TextView
        val tvUserAddress = holder.findView(R.id.tvUserAddress) as TextView
        val tvSupplier = holder.findView(R.id.tvSupplier) as TextView
        val tvSupplierAddress = holder.findView(R.id.tvSupplierAdress) as TextView
        val tvHsbAmount = holder.findView(R.id.tvHsbAmount) as TextView
        val tvPay = holder.findView(R.id.tvPay) as TextView
        //中间点布局
        val tvName = holder.findView(R.id.tvName) as TextView
        // The stop container is cleared and then rebuilt with one inflated row per halfway
        // address, so a reused row never keeps another order's stops. For example, an order with 3
        // stops ends up with exactly 3 children.
        val tvHalfPoint = holder.findView(R.id.tvHalfPoint) as LinearLayout
        if (data!!.listOfHalfwayAddress != null && data.listOfHalfwayAddress!!.size > 0) {
            if (tvHalfPoint.childCount > 0) {
                tvHalfPoint.removeAllViews()
            }
            for (i in 0 until data.listOfHalfwayAddress!!.size) {
                val view = View.inflate(context, R.layout.logistics_order_halfways_item, null)
                val tvMorePoint = view.findViewById(R.id.tvMorePoint) as TextView
                val tvMorePointStreet = view.findViewById(R.id.tvMorePointStree) as TextView
                val point: LogisticsHalfWaysEntity = data.listOfHalfwayAddress!![i]!!
                tvMorePoint.text = point.addressName
                // Stop rows join siteName and street with two spaces, while the sender and
                // receiver lines below use three.
                tvMorePointStreet.text = point.siteName + "  " + point.street
                tvMorePointStreet.visibility = View.VISIBLE
                tvMorePoint.visibility = View.VISIBLE
                tvHalfPoint.addView(view)
            }
        } else {
            if (tvHalfPoint.childCount > 0) {
                tvHalfPoint.removeAllViews()
            }
        }

        tvTime.text = data.logisticsOrderTime
        tvUserName.text = data.senderAddressName
        tvUserAddress.text = data.senderSiteName + "   " + data.senderStreet
        tvSupplier.text = data.receiverAddressName
        tvSupplierAddress.text = data.receiverSiteName + "   " + data.receiverStreet
        tvHsbAmount.text = "¥" + MoneyFormatter.formatMoney(data.paymentAmount)
        // Drops any listener left from the row's previous order. Only the two unpaid branches
        // under status 10 attach a new one.
        tvPay.setOnClickListener(null)
        // Blanked first so that a status matching no branch below shows empty text instead of the
        // previous order's label.
        tvStatus.text = ""
        // Cash-on-delivery style orders (paymentType 2) label the amount as an estimate until
        // status 60. For example, paymentType 2 with status 50 shows 预计金额, and with status 60
        // shows 订单金额.
        if (data.paymentType == 2 && data.status != 60) {
            tvName.text = "预计金额"
        } else {
            tvName.text = "订单金额"
        }
        when (data.status) {
            //已取消
            -10 -> {
                tvStatus.text = "已取消"
                tvPay.visibility = View.GONE
            }
            //正在派单
            10 -> {
                tvPay.visibility = View.GONE
                //运费未支付
                if (data.paymentType == 1 && (data.paymentStatus == 0 || data.paymentStatus == 10)) {
                    tvStatus.text = "未支付运费"
                    tvPay.visibility = View.VISIBLE
                    tvPay.text = "支付运费"
                    tvPay.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(arg0: View?) {
                            // Passes this row's own order to the subclass. Both the freight and
                            // insurance buttons hand onPay the same object.
                            onPay(data)
                        }
                    })
                } else if (data.paymentType != 1 && data.paymentStatus == 0 && data.insuranceStatus == 1) {    //保险未支付
                    tvStatus.text = "未支付保费"
                    tvPay.visibility = View.VISIBLE
                    tvPay.text = "支付保险"
                    tvPay.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(arg0: View?) {
                            onPay(data)
                        }
                    })
                } else {
                    tvStatus.text = "正在寻找司机"
                }
            }
            //已抢单
            20 -> {
                tvPay.visibility = View.GONE
                tvStatus.text = "已有司机接单"
            }
            //装货
            30 -> {
                tvPay.visibility = View.GONE
                tvStatus.text = "正在装货"
            }
            //运送
            40 -> {
                tvStatus.text = "运送中"
                tvPay.visibility = View.GONE
            }
            //送达地点并结束配送
            50 -> {
                tvPay.visibility = View.GONE
                //是否到付
                if (data.paymentType == 2) {
                    tvStatus.text = "货已送达，对方未付款"
                } else {
                    tvStatus.text = "已送达目的地"
                }
            }
            //已完成
            60 -> {
                tvStatus.text = "已完成"
                tvPay.visibility = View.GONE
            }
        }
    }

    /**
     * Subclasses decide how payment runs. The argument is the order bound to the row whose pay
     * button was tapped.
     */
    abstract fun onPay(item: LogisticsOrderEntity?)

    override fun onItemClick(itemView: View, position: Int) {
        // The base click handling runs before this adapter navigates.
        super.onItemClick(itemView, position)
        // Orders of type 2 start CircleOrderActivity from BaseActivity.currentActivity, with the
        // id passed as an intent extra. All other types show OrderLogisticsDetailFragment through
        // CommonActivity.fragmentHelper, with the id placed in its arguments bundle.
        if (getItems()[position].type == 2) {
            var intent: Intent = Intent(BaseActivity.currentActivity, CircleOrderActivity::class.java)
            intent.putExtra(CircleOrderActivity.orderIdKey, getItems()[position].id)
            BaseActivity.currentActivity.startActivity(intent)
        } else {
            val fragment = OrderLogisticsDetailFragment()
            val bundle = Bundle()
            bundle.putInt(OrderLogisticsDetailFragment.orderIdKey, getItems()[position].id)
            fragment.arguments = bundle
            CommonActivity.fragmentHelper.showFragment(fragment)
        }
    }
}
