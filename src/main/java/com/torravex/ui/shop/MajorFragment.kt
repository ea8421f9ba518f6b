/*
 * Lets the user pick the shop's main business category and save it. The current shop's main
 * category id seeds mainCategoryId and, with the industry category id, is passed to the
 * CateAdapter built on the recycler. Checking a button in the RadioLayout replaces mainCategoryId
 * with the id of the CateEntity held in that button's tag. The confirm button sends only that id
 * in ShopUpdateParams and, on success, triggers back handling.
 */
package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.ui.widget.RadioLayout
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.CateEntity
import com.torravex.model.ShopUpdateParams

/**
 * 店铺主营范围
 */

@SuppressLint("ValidFragment")
class MajorFragment() : CommonFragment() {

    /**
     * 成员变量
     */

    private var mainCategoryId = 0

    /**
     * 控件声明
     */
    private var confirmButton: Button? = null
    private var recyclerView: RecyclerView? = null
    private var categoryLayout: RadioLayout? = null

    /**
     * 界面创建
     */
    private fun initViews() {
        categoryLayout = view!!.findViewById(R.id.rlMajor) as RadioLayout
        recyclerView = view!!.findViewById(R.id.rvMajor) as RecyclerView
        confirmButton = view!!.findViewById(R.id.btnConfirm) as Button
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.shop_major, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        title = "主营范围"
        // getShop()!! requires the shop to be loaded already; a null shop throws here.
        mainCategoryId = HsbApplication.instance.shopManager.getShop()!!.mainCategoryId
        CateAdapter(context!!, recyclerView!!, HsbApplication.instance.shopManager.getShop()!!.industryCategoryId, mainCategoryId).loadData(null)

        categoryLayout!!.setOnCheckedChangeListener(object : RadioLayout.OnCheckedButtonChangeListener {
            private var lastButton: CompoundButton? = null

            override fun onButtonChecked(group: RadioLayout, button: CompoundButton?) {
                // A null button leaves the previous id in place, so the shop's existing category
                // can still be saved. Button tags must hold a CateEntity or the cast throws.
                if (button != null) {
                    mainCategoryId = (button.tag as CateEntity).id
                }
                lastButton = button
            }

        })

        confirmButton!!.setOnClickListener {
            // Ids below 1 count as no choice, e.g. 0 from the field's default or from a shop whose
            // mainCategoryId is 0; a toast asks for a choice and nothing is sent.
            if (mainCategoryId < 1) {
                Toast.makeText(context, "请选择主营范围", Toast.LENGTH_SHORT).show()
            } else {
                ProgressDialog.manager.show(context!!)
                val params = ShopUpdateParams()
                params.mainCategoryId = mainCategoryId
                HsbApplication.instance.shopManager.updateShop(params, object : ResultCallback {
                    override fun onResult(msg: String?) {
                        ProgressDialog.dismiss()
                        // Empty or null msg means success and runs the current activity's back
                        // handling; otherwise msg is shown as a toast and the screen stays.
                        if (TextUtils.isEmpty(msg)) {
                            BaseActivity.currentActivity.handleBackPress()
                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
