/*
 * A dialog that takes a weight and a volume for one goods item, fetches the freight options and a
 * coupon amount, and lets the user pick one option. The shared text watcher checks both fields on
 * every edit and enables OK only when both parse to positive numbers. OK hands the reload to the
 * inner adapter, whose loadPage chains the freight request and the coupon request before filling
 * the list. Tapping a row's select view stores that row and closes the dialog, and the public
 * read-only selection fields hold the result.
 */
package com.torravex.ui.Express

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.baidu.mobstat.StatService
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.MoneyFormatter
import com.quasalix.core.util.QrCodeHelper
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.ExpressFreightEntity
import com.torravex.ui.common.StatEvents
import kotlinx.android.synthetic.main.express_query_freight.*

class ExpressFreightDialog(context: Context, theme: Int) : Dialog(context, theme) {

    // Only the secondary constructor sets this. It is parsed with Integer.parseInt in loadPage, so
    // it must be numeric text by the time OK is pressed.
    private var goodsId: String? = null
    // Stays null (and selectedIndex stays -1) until a row is selected. The private setters mean
    // only the row click listener writes them.
    var selectedFreight: ExpressFreightEntity? = null
        private set
    var selectedIndex: Int = -1
        private set
    // Raw field text, refreshed by the watcher on each edit of either field and parsed only when a
    // query is sent.
    private var weight: String? = null
    private var volume: String? = null

    // The primary constructor, and so the init block, runs first; goodsId is assigned afterwards,
    // which works because it is read only when a query runs.
    constructor(context: Context, id: String) : this(context, android.R.style.Theme_Translucent_NoTitleBar) {
        this.goodsId = id
    }

    // Both fields share this one watcher, and it reads both fields each time, so an edit to either
    // one re-checks the pair.
    private val weightVolumeWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            weight = etWeight.text.toString()
            volume = etVolume.text.toString()
            // a value typed with a leading "." is turned into "0."
            if (weight!!.startsWith(".")) {
                // setText calls this watcher again from inside itself. That second pass sees "0."
                // and reaches the else branch. Moving the selection to the end puts the cursor
                // after the dot, at position 2.
                etWeight.setText("0.")
                etWeight.setSelection(etWeight.text.toString().length)
            } else if (volume!!.startsWith(".")) {
                etVolume.setText("0.")
                etVolume.setSelection(etVolume.text.toString().length)
            } else {
                // isEmpty short-circuits before parseDouble, so an empty field disables the button
                // without throwing. For example, weight "0." parses to 0.0 and disables it, while
                // "1.5" and "2" enable it.
                btnOk.isEnabled = !TextUtils.isEmpty(weight) && java.lang.Double.parseDouble(weight) > 0 && !TextUtils.isEmpty(volume) && java.lang.Double.parseDouble(volume) > 0
                listView.visibility = View.GONE
            }
        }
    }

    private val adapter: FreightAdapter = FreightAdapter()

    init {
        // The content view must be set before the synthetic view references below are used.
        setContentView(R.layout.express_query_freight)

        btnOk.setOnClickListener { calculate() }
        btnCancel.setOnClickListener { dismiss() }

        etWeight.addTextChangedListener(weightVolumeWatcher)
        etVolume.addTextChangedListener(weightVolumeWatcher)

        val layoutManager = LinearLayoutManager(this.context)
        listView.layoutManager = layoutManager
        listView.adapter = adapter
    }

    private fun calculate() {
        StatService.onEvent(context, StatEvents.instance.priceCalculateEvent, "点击运费计算")
        QrCodeHelper.hideKeyboard(etWeight)

        // The request itself is built in the adapter's loadPage.
        adapter.loadData()
    }

    inner class FreightAdapter : BaseListAdapter<ExpressFreightEntity>() {
        /**
         * Coupon amount from the second request. The same value is shown on every row, and 0 hides
         * the tip.
         */
        private var discount = 0f

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.express_freight_item, null)
        }

        override fun loadPage(page: Int, callBack: (List<ExpressFreightEntity>?) -> Unit) {
            ProgressDialog.manager.show(context)
            HsbApplication.instance.logisticsManager.queryExpressFreight(Integer.parseInt(goodsId), java.lang.Double.parseDouble(weight), java.lang.Double.parseDouble(volume), object : ResultCallback2<List<ExpressFreightEntity>>() {
                override fun onResult(error: String?, list: List<ExpressFreightEntity>?) {
                    if (TextUtils.isEmpty(error)) {
                        HsbApplication.instance.logisticsManager.getMaxCouponPrice(object : ResultCallback2<Float>() {
                            override fun onResult(error: String?, price: Float?) {
                                ProgressDialog.dismiss()
                                if (TextUtils.isEmpty(error)) {
                                    listView.visibility = View.VISIBLE
                                    discount = price!!
                                    callBack(list)
                                } else {
                                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                    } else {
                        ProgressDialog.dismiss()
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }

        /**
         * Rows may be reused, so the header and divider are hidden first and shown again only for
         * row 0.
         */
        override fun bindItemView(holder: BaseListAdapter<ExpressFreightEntity>.ViewHolder<*>, entity: ExpressFreightEntity?, i: Int) {
            val headView = holder.findView<View>(R.id.llHead)
            val dividerView = holder.findView<View>(R.id.divider)
            val serviceView = holder.findView<TextView>(R.id.tvService)
            val expiryView = holder.findView<TextView>(R.id.tvExpiry)
            val feeView = holder.findView<TextView>(R.id.tvFee)
            val selectView = holder.findView<View>(R.id.ivSelect)
            val discountView = holder.findView<TextView>(R.id.tvTip)

            headView.visibility = View.GONE
            dividerView.visibility = View.GONE

            if (i == 0) {
                headView.visibility = View.VISIBLE
                dividerView.visibility = View.VISIBLE
            }

            serviceView.text = entity!!.serviceTypeName
            expiryView.text = entity.slfExpiryPeriod
            feeView.text = "￥" + MoneyFormatter.formatMoney(entity.fee)
            // The Float is joined as is, so 5f shows as "5.0".
            discountView.text = if (discount > 0) "用券优惠$discount" + "元" else ""

            // The lambda captures this row's index and entity, so each row reports its own
            // selection before closing the dialog.
            selectView.setOnClickListener {
                selectedIndex = i
                selectedFreight = entity
                dismiss()
            }
        }
    }
}
