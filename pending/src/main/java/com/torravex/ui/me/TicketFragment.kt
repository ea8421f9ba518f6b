/*
 * Hosts the coupon list: onCreateView creates the list view, onStart attaches the coupon adapter
 * and an empty-state view, and onResume sets the title and a give-away menu item. CouponAdapter
 * reads listView while loading and calls back into setIntroductionClick while binding rows, so the
 * view must be created before the adapter is attached.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quasalix.core.ui.BaseFragment
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.R

@SuppressLint("ValidFragment")
class TicketFragment : BaseFragment() {

    internal var listView: DefaultListView? = null
    private val couponAdapter = CouponAdapter(this)

    override fun onResume() {
        super.onResume()
        setTitle("我的优惠券")
        addMenuItem("转赠", TicketGiveClickListener())
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        listView = DefaultListView(context)
        return listView
    }

    override fun onStart() {
        super.onStart()

        listView!!.dataAdapter = couponAdapter
        val noneView = LayoutInflater.from(context).inflate(R.layout.me_coupon_none, null)
        // The empty-state view's two buttons link out to logistics and goods detail.
        listView!!.loadingLayout!!.noneView = noneView
        noneView.findViewById<View>(R.id.btnLogistics).setOnClickListener(LogisticsClickListener())
        noneView.findViewById<View>(R.id.btnShopping).setOnClickListener(GoodsDetailClickListener())
    }

    internal fun setIntroductionClick(tvIntroduction: TextView, introduction: String) {
        tvIntroduction.setOnClickListener(IntroductionClickListener(introduction))
    }
}
