/*
 * Feeds a coupon list: loadData asks the coupon service for the coupons and hands it a
 * LoadingCallback built with the fragment's loading layout. Each coupon is then classed as valid,
 * expired or used. That class picks the row layout in createView and the status suffix in
 * bindItem, so getItemViewType, createView and bindItem must agree on the three type constants.
 * The fragment's listView must already exist when loading starts.
 */
package com.torravex.ui.me

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.LoadingCallback
import com.quasalix.core.ui.widget.DataAdapter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.CouponEntity
import java.text.SimpleDateFormat

internal class CouponAdapter(private val fragment: TicketFragment) : DataAdapter<CouponEntity>() {
    /**
     * These codes are compared directly with holder.getViewType(), so they must stay distinct from
     * whatever super.getItemViewType returns for positions past the data.
     */
    private val validType = 0
    private val expiredType = 1
    private val usedType = 2
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd")

    override fun loadData(loadMethod: Int, callBack: (List<CouponEntity>?) -> Unit) {
        val hsbService = HsbApplication.getInstance().getCouponService()
        hsbService.getCoupons(object : LoadingCallback<List<CouponEntity>>(loadMethod, fragment.listView!!.loadingLayout, callBack) {})
    }

    // Used coupons take precedence over expired ones; positions past the data fall back to the base type
    override fun getItemViewType(rawPosition: Int): Int {
        return if (rawPosition < getData().size) {
            when {
                getData()[rawPosition].isUsed -> usedType
                getData()[rawPosition].isExpire -> expiredType
                else -> validType
            }
        } else super.getItemViewType(rawPosition)
    }

    override fun createView(inflater: LayoutInflater, viewType: Int): View? {
        return when (viewType) {
            validType -> inflater.inflate(R.layout.me_coupon_item, null)
            expiredType, usedType -> inflater.inflate(R.layout.me_coupon_expired_item, null)
            else -> inflater.inflate(R.layout.me_coupon_expired_item, null)
        }
    }

    override fun bindItem(holder: ViewHolder<*>, data: CouponEntity?, position: Int) {
        val tvPriceValue = holder.getView(R.id.tvPriceValue) as TextView
        val tvEndDate = holder.getView(R.id.tvEndDate) as TextView
        val tvIntroduction = holder.getView(R.id.tvIsUsed) as TextView
        // Fractional prices are truncated, not rounded, so 9.9 shows as 9; a null coupon throws
        // here.
        tvPriceValue.text = data!!.priceValue.toInt().toString()
        val viewType = holder.getViewType()
        if (viewType == validType) {
            tvEndDate.text = "有效期：" + dateFormat.format(data.endDate) + "（未使用）"
        } else if (viewType == expiredType) {
            tvEndDate.text = "有效期：" + dateFormat.format(data.endDate) + "（已过期）"
        } else if (viewType == usedType) {
            tvEndDate.text = "有效期：" + dateFormat.format(data.endDate) + "（已使用）"
        }
        // The tvIsUsed view becomes the tap target that opens this coupon's introduction dialog.
        fragment.setIntroductionClick(tvIntroduction, data.introduction)
    }
}
