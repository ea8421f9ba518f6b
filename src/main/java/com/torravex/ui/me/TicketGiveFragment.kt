/*
 * Shows the user's giftable coupons in a paged, selectable list and turns the chosen ones into a
 * gift that is handed over by sharing a link. Tapping a row adds or removes its coupon in
 * selectedCoupons, which the confirm menu item, the list binding and onResume all read. Confirm
 * sends the selected codes to exchangeCoupons, and on success opens a share sheet whose callbacks
 * write giveResult. When the fragment resumes after sharing, giveResult decides the outcome: true
 * clears the selection and reloads the list, false shows a failure toast and sends the same codes
 * to deleteExchangeCoupons.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.MoneyFormatter
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ThirdParty.ShareHelper
import com.torravex.model.CouponEntity
import com.torravex.model.UrlEntity
import java.text.SimpleDateFormat

/**
 * 优惠券转赠Fragment，转赠结果通过分享回调确定
 */
@SuppressLint("ValidFragment")
class TicketGiveFragment : CommonFragment() {

    /**
     * Inner class, so it can read the fragment's listView and selectedCoupons directly.
     */
    private inner class CouponListAdapter : BaseListAdapter<CouponEntity>() {

        /**
         * Formats each coupon's end date as four-digit year, month and day separated by dots.
         */
        private val dateFormat = SimpleDateFormat("yyyy.MM.dd")

        override fun loadPage(page: Int, callBack: (List<CouponEntity>?) -> Unit) {
            // Each page request is wrapped in a LoadingListCallback tied to the list's loading
            // layout, and the loaded items go back through callBack.
            HsbApplication.instance.meManager.getExchangeCoupons(
                    object : LoadingListCallback<List<CouponEntity>>(page, listView.loadingLayout, callBack) {}
            )
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.me_coupon_give_item, null)
        }

        /**
         * Assumes coupon is never null, since the first use dereferences it with !!.
         */
        override fun bindItemView(holder: ViewHolder<*>, coupon: CouponEntity?, position: Int) {
            val checkBox = holder.findView(R.id.rbItem) as CheckBox
            val priceView = holder.findView(R.id.tvPriceValue) as TextView
            val explainView = holder.findView(R.id.tvExplain) as TextView
            val nameView = holder.findView(com.quasalix.core.R.id.tvName) as TextView
            val termView = holder.findView(R.id.tvTerm) as TextView
            val dateView = holder.findView(R.id.tvDate) as TextView
            val ruleView = holder.findView(R.id.tvRule) as TextView
            priceView.text = "￥" + MoneyFormatter.formatFloat(coupon!!.priceValue)
            // A positive startPrice is shown as a minimum spend before the coupon applies; zero or
            // negative shows the no-minimum text.
            if (coupon.startPrice > 0) {
                explainView.text = "满" + MoneyFormatter.formatFloat(coupon.startPrice) + "元可用"
            } else {
                explainView.text = "无最低金额限制"
            }
            nameView.text = coupon.name
            termView.text = coupon.termOfUse
            dateView.text = dateFormat.format(coupon.endDate) + "到期"
            // The check mark is set from selectedCoupons on every bind, so it follows the
            // selection list rather than whatever state the reused view had; contains relies on
            // CouponEntity equality.
            checkBox.isChecked = selectedCoupons.contains(coupon)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The whole row toggles the box, and the list is updated to match, so the box
                    // and selectedCoupons stay in step.
                    checkBox.isChecked = !checkBox.isChecked
                    if (checkBox.isChecked) {
                        selectedCoupons.add(coupon)
                    } else {
                        selectedCoupons.remove(coupon)
                    }
                }
            })
        }
    }

    private fun initViews() {
        topLayout = findView(R.id.flTop)
        toastView = findView(R.id.tvToast)
        closeButton = findView(R.id.btnClose)
        listView = findView(R.id.lvLoad)
    }

    private lateinit var topLayout: FrameLayout
    private lateinit var toastView: TextView
    private lateinit var closeButton: ImageView
    private lateinit var listView: DefaultListView

    /**
     * Tri-state result of the last gift attempt: null means nothing pending, false means not
     * shared, true means shared; only onResume reads it and resets it to null.
     */
    private var giveResult: Boolean? = null

    /**
     * Kept in tap order and shared by the adapter, the confirm action and onResume.
     */
    private val selectedCoupons = ArrayList<CouponEntity>()

    private val couponAdapter = CouponListAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View?
            = inflater.inflate(R.layout.me_ticket_give, null)

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        initViews()
        title = "优惠券转赠"
        // The close button only hides the top banner; it does not leave the screen.
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                topLayout.visibility = View.GONE
            }
        })

        // 设定适配器
        listView.setDataAdapter(couponAdapter)
        // 设定空数据界面
        val noneView = LayoutInflater.from(context).inflate(R.layout.me_coupon_none, null)
        // Requires the list to already have a loading layout, otherwise the !! throws.
        listView.loadingLayout!!.setNoneView(noneView)
        // 设定物流按钮的点击事件
        noneView.findViewById<View>(R.id.btnLogistics).setOnClickListener(LogisticsClickListener)
        // 设定商品详情按钮的点击事件
        noneView.findViewById<View>(R.id.btnGoodsDetail).setOnClickListener(GoodsDetailClickListener)

        this.addMenuItem("确认", object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // With nothing selected only a toast is shown and no request is made.
                if (selectedCoupons.size < 1) {
                    Toast.makeText(context, "请选择优惠券", Toast.LENGTH_SHORT).show()
                } else {
                    val codes: ArrayList<String> = ArrayList()
                    // Sum of the selected face values, e.g. coupons worth 5 and 10 give 15f for
                    // the share text.
                    var totalPrice: Float = 0f
                    for (coupon in selectedCoupons) {
                        codes.add(coupon.code!!)
                        totalPrice += coupon.priceValue
                    }
                    // The progress dialog is dismissed in onSuccess, before the share sheet opens.
                    ProgressDialog.show(context!!)
                    HsbApplication.instance.meManager.exchangeCoupons(codes, object : RefreshResultCallback<UrlEntity>() {
                        override fun onSuccess(entity: UrlEntity?) {
                            // Starts as false so that coming back without sharing at all counts as
                            // a failed gift in onResume.
                            giveResult = false
                            ProgressDialog.dismiss()
                            // The second argument is true only for a single coupon, e.g. two
                            // selected codes pass false.
                            ShareHelper.shareShopCoupon(
                                    entity!!.url!!,
                                    codes.size < 2,
                                    totalPrice,
                                    object : ResultCallback2<OnekeyShare>() {
                                        override fun onResult(error: String?, result: OnekeyShare?) {
                                            // 分享内容自定义
                                            result!!.setShareContentCustomizeCallback(object : ShareContentCustomizeCallback {
                                                override fun onShare(platform: Platform, paramsToShare: Platform.ShareParams) {
                                                    // Marked true as soon as content is prepared for a
                                                    // platform; a later onError or onCancel can still
                                                    // turn it back to false.
                                                    giveResult = true
                                                }
                                            })
                                            // 分享结果回调
                                            result.setCallback(object : PlatformActionListener {
                                                // A completed share confirms the gift.
                                                override fun onComplete(platform: Platform, action: Int, hashMap: HashMap<String, Any>) {
                                                    giveResult = true
                                                }

                                                // Errors and cancels both leave the gift counted as
                                                // failed.
                                                override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                                                    giveResult = false
                                                }

                                                override fun onCancel(platform: Platform, action: Int) {
                                                    giveResult = false
                                                }

                                            })
                                        }

                                    }
                            )
                        }
                    })
                }
                // Returns false whichever branch ran.
                return false
            }
        })
    }

    /**
     * Runs when the user comes back from the share screen, which is where the outcome of the gift
     * is applied.
     */
    override fun onResume() {
        super.onResume()
        if (giveResult != null) {
            if (giveResult == true) {
                // 如果是成功了，那么清空优惠券选择列表
                giveResult = null
                selectedCoupons.clear()
                // 重新加载列表
                listView.loadingLayout!!.load()
            } else {
                // 转赠失败
                Toast.makeText(context, "转赠失败", Toast.LENGTH_SHORT).show()
                // Reset before sending the delete request so the failure toast appears only once
                // per attempt.
                giveResult = null
                // The codes sent to exchangeCoupons are sent again, in the same order, to
                // deleteExchangeCoupons; the selection itself is kept.
                if (selectedCoupons.size > 0) {
                    val codes:ArrayList<String> = ArrayList()
                    for(coupon in selectedCoupons){
                        codes.add(coupon.code!!)
                    }
                    HsbApplication.instance.meManager.deleteExchangeCoupons(codes,object :ResultCallback{
                        override fun onResult(error: String?) {
                            // Only a non-empty error is shown; success stays silent.
                            if(!TextUtils.isEmpty(error)){
                                Toast.makeText(context,error,Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                }
            }
        }
    }
}
