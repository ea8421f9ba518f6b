/*
 * Lets the user pick one cancellation reason and submits it to cancel a logistics order. The
 * reason list is loaded once in init through CancelReasonCallback, which hands only non-null lists
 * to the adapter. selectedPosition and selectedId track the current choice, and selectedReasons
 * decides which checkbox shows as checked when a row is bound. Confirm shows a progress dialog and
 * sends orderId with selectedId. When the result arrives it hides the progress dialog, shows any
 * non-empty message as a toast and closes.
 */
package com.torravex.ui.logistics

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.quasalix.core.ui.dialog.BaseDialog
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.CancelReasonEntity

class CancelReasonDialog(context: Context, orderId: Int, acceptStatus: Int, payStatus: Int) : BaseDialog(context) {
    private var containerLayout: LinearLayout? = null
    private var cancelButton: Button? = null
    private var recyclerView: RecyclerView? = null
    private var messageView: TextView? = null
    private var confirmButton: Button? = null

    /**
     * -1 means no reason has been tapped yet, and confirm sends whatever value is here at that
     * moment.
     */
    private var selectedId = -1
    private var selectedPosition = -1
    /**
     * After each click this holds only the current pick, because the previous pick is removed
     * before the new one is added. bind checks a row by testing membership here.
     */
    private val selectedReasons: MutableList<CancelReasonEntity> = ArrayList()

    private val adapter = object : BaseListAdapter<CancelReasonEntity>() {
        override fun loadPage(page: Int, callBack: (List<CancelReasonEntity>?) -> Unit) {
            // The page number is ignored; the whole reason list comes from a single call.
            HsbApplication.instance.logisticsManager.listCancelReasons(CancelReasonCallback(callBack))
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.logistics_cancelreason_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: CancelReasonEntity?, position: Int) {
            val cbSelectView = holder.findView(R.id.cbSelect) as CheckBox
            val tvNameView = holder.getView(com.quasalix.core.R.id.tvName) as TextView

            tvNameView.text = entity!!.reason
            // The checked state comes from selectedReasons and not from the checkbox itself, so a
            // recycled row does not keep an old row's check.
            cbSelectView.isChecked = selectedReasons.contains(entity)
            // Puts the radio drawable at the right end of the checkbox, sized to 20dp square by
            // getRadioDrawable.
            cbSelectView.setCompoundDrawables(null, null, getRadioDrawable(context), null)

            // single choice: unselect the previously chosen reason before selecting this one
            cbSelectView.setOnClickListener {
                if (selectedPosition != -1 ) {
                    selectedReasons.remove(getItems()[selectedPosition])
                    // Rebinding the old row clears its check, because its entity is no longer in
                    // selectedReasons.
                    notifyItemChanged(selectedPosition)
                }
                selectedPosition = position
                selectedId = entity.id
                selectedReasons.add(getItems()[position])
                Log.e("sss", "id:" + selectedId)

            }
        }
    }

    init {
        setContentView(R.layout.logistics_cancel_select_dialog)

        initViews()

        messageView!!.visibility = View.GONE
        // A message shows only when payStatus is 20. If acceptStatus is also 20 or higher, the fee
        // notice overwrites the refund notice, so at most one message appears.
        if (payStatus == 20) {
            messageView!!.visibility = View.VISIBLE
            messageView!!.text = "已付款项会在取消后第二天返回到您的钱包"
            if (acceptStatus >= 20) {
                messageView!!.visibility = View.VISIBLE
                messageView!!.text = "由于司机已接单，取消订单需扣除1%手续费"
            }
        }

        cancelButton!!.setOnClickListener {
            dismiss()
        }

        confirmButton!!.setOnClickListener {
            ProgressDialog.manager.show(context)
            HsbApplication.instance.logisticsManager.cancelLogisticsOrder(orderId, selectedId, object : ResultCallback {
                override fun onResult(s: String?) {
                    // The dialog closes on every result; the message only decides whether a toast
                    // appears first.
                    ProgressDialog.dismiss()
                    if (!TextUtils.isEmpty(s))
                        Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
                    dismiss()
                }
            })
        }

        recyclerView!!.layoutManager = LinearLayoutManager(getContext()).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        recyclerView!!.adapter = adapter
        // The reasons are fetched once, when the dialog is built, so a later show() reuses the
        // same list.
        adapter.loadData()
    }

    private fun initViews() {
        containerLayout = findViewById(R.id.llChooseCard) as LinearLayout
        cancelButton = findViewById(R.id.btnCancel) as Button
        recyclerView = findViewById(R.id.addressList) as RecyclerView
        messageView = findViewById(R.id.tvMsg) as TextView
        confirmButton = findViewById(R.id.btnConfirm) as Button
    }

    companion object {
        fun getRadioDrawable(context: Context): Drawable {
            val drawable = context.resources.getDrawable(R.drawable.selector_radio)
            // The bounds must be set here because setCompoundDrawables draws with the drawable's
            // own bounds rather than its intrinsic size.
            drawable.setBounds(0, 0, dipToPx(context, 20), dipToPx(context, 20))
            return drawable
        }

        fun dipToPx(context: Context, dp: Int): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest pixel. For example, 20dp at
            // density 2.625 gives 52.5, plus 0.5 is 53.0, which becomes 53.
            return (dp.toFloat() * scale + 0.5f).toInt()
        }
    }
}
