/*
 * Builds the shop settings menu. Four rows are each wrapped in a PermissionClickListener, which is
 * given the row view and a Permission and navigates only from onPermitted. A label shows how many
 * products have been uploaded. The count is requested again on each onResume, so it refreshes
 * after returning from the goods screen.
 */
package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.CapitalCount
import com.torravex.ui.common.Permission
import com.torravex.ui.common.PermissionClickListener

@SuppressLint("ValidFragment")
class ShopSettingFragment : CommonFragment() {


    private var detailLayout: FrameLayout? = null
    private var goodsGroupLayout: FrameLayout? = null
    private var goodsLayout: FrameLayout? = null
    private var goodsCountView: TextView? = null
    private var styleLayout: FrameLayout? = null
    private var styleView: TextView? = null

    /**
     * Must run after the view exists. Each lookup is cast, so a mismatched widget type in the
     * layout throws here.
     */
    private fun initViews() {
        detailLayout = view!!.findViewById<View>(R.id.btnDetail) as FrameLayout
        goodsGroupLayout = view!!.findViewById<View>(R.id.btnGoodsGroup) as FrameLayout
        goodsLayout = view!!.findViewById<View>(R.id.btnGoods) as FrameLayout
        goodsCountView = view!!.findViewById<View>(R.id.tvGoods) as TextView
        styleLayout = view!!.findViewById<View>(R.id.btnStyle) as FrameLayout
        styleView = view!!.findViewById<View>(R.id.tvStyle) as TextView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the XML root's layout_ attributes are not applied.
        return inflater.inflate(R.layout.shop_setting, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        // The detail and style rows need SellerShopAdmin, while the goods-group and goods rows
        // need SellerMicroshop.
        detailLayout!!.setOnClickListener(object : PermissionClickListener(detailLayout, Permission.SellerShopAdmin) {
            override fun onPermitted() {
                CommonActivity.showFragment(ShopDetailFragment())
            }
        })

        goodsGroupLayout!!.setOnClickListener(object : PermissionClickListener(goodsGroupLayout, Permission.SellerMicroshop) {
            override fun onPermitted() {
                CommonActivity.showFragment(ManageGoodsGroupFragment())
            }
        })

        goodsLayout!!.setOnClickListener(object : PermissionClickListener(goodsLayout, Permission.SellerMicroshop) {
            override fun onPermitted() {
                // Goods and style open separate activities through the current activity, while
                // detail and goods groups are shown as fragments.
                BaseActivity.currentActivity.launch(GoodsActivity::class.java)
            }
        })

        styleLayout!!.setOnClickListener(object : PermissionClickListener(styleLayout, Permission.SellerShopAdmin) {
            override fun onPermitted() {
                BaseActivity.currentActivity.launch(ShopStyleActivity::class.java)

            }
        })


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        title = "微铺设置"
        val shopManager = HsbApplication.instance.shopManager
        // On any non-empty error the label keeps its previous text; on success, count must be
        // non-null.
        shopManager.getCapitalCount(object : ResultCallback2<CapitalCount>() {

            override fun onResult(error: String?, count: CapitalCount?) {
                if (TextUtils.isEmpty(error)) {
                    // With productNum 12, the label reads the fixed prefix, then 12, then the
                    // fixed suffix.
                    goodsCountView!!.text = "已上传" + count!!.productNum + "件商品"
                }
            }
        })
    }


}
