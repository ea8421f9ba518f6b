/*
 * Shows the logistics additional services in a vertical list and lets the user tick any of them.
 * Ticks go straight into the list passed to the constructor, so the caller reads the selection
 * from that same list after the dialog closes. The adapter's loadPage fetches the services from
 * the application's logisticsManager and passes them back through ServiceListCallback. The init
 * block must set the content view and find the views before it attaches the adapter and starts
 * loadData.
 */
package com.torravex.ui.logistics

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.dialog.BaseDialog
import com.quasalix.core.ui.widget.BaseListAdapter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.LogisticsServiceEntity

class LogisticsServiceDialog(context: Context, selectServices: MutableList<LogisticsServiceEntity>) : BaseDialog(context) {

    private lateinit var chooseCardLayout: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var confirmButton: Button
    /**
     * This is the caller's list object itself, not a copy, so the adds and removes below change it
     * in place.
     */
    private val selectedServices = selectServices

    private val adapter = object : BaseListAdapter<LogisticsServiceEntity>() {

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            val view = inflater.inflate(R.layout.logistics_service_item, null)
            return view
        }

        override fun bindItemView(holder: ViewHolder<*>, entity: LogisticsServiceEntity?, position: Int) {
            val cb = holder.getView(R.id.cbSelect) as CheckBox
            val tvRemark = holder.findView(R.id.tvRemark) as TextView
            val tvName = holder.findView(R.id.tvName) as TextView

            // setCompoundDrawables draws only a drawable that already has bounds, so the selector
            // is sized here to 20dp square.
            val drawable = this@LogisticsServiceDialog.context.resources.getDrawable(R.drawable.selector_service)
            drawable.setBounds(0, 0, toPx(this@LogisticsServiceDialog.context, 20), toPx(this@LogisticsServiceDialog.context, 20))
            cb.setCompoundDrawables(null, null, drawable, null)

            // A recycled holder still carries the previous row's listener; clearing it first keeps
            // the isChecked assignment from adding or removing the old row's entity.
            cb.setOnCheckedChangeListener(null)
            // Checked state comes from membership in the shared list, so it depends on the
            // entity's equals.
            cb.isChecked = selectedServices.contains(entity)

            tvName.text = entity!!.name

            // TextUtils.isEmpty treats null and "" alike, so the remark line is hidden in both
            // cases.
            if (TextUtils.isEmpty(entity.remark)) {
                tvRemark.visibility = View.GONE
            } else {
                tvRemark.visibility = View.VISIBLE
                tvRemark.text = entity.remark
            }

            // Ticking adds the row's item to the caller's list, and unticking removes it.
            cb.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    selectedServices.add(getItems()[position])
                } else {
                    selectedServices.remove(getItems()[position])
                }
            }
        }

        // The page number is not used, so every load requests the full service list.
        override fun loadPage(page: Int, callBack: (List<LogisticsServiceEntity>?) -> Unit) {
            HsbApplication.instance.logisticsManager.listAdditionalServices(ServiceListCallback(callBack))
        }
    }

    private fun initViews() {
        chooseCardLayout = findViewById(R.id.llChooseCard) as LinearLayout
        recyclerView = findViewById(R.id.rvChooseCard) as RecyclerView
        confirmButton = findViewById(R.id.btnSave) as Button

        // Saving only closes the dialog, because the selection is already in the caller's list.
        confirmButton.setOnClickListener {
            dismiss()
        }
    }

    init {
        setContentView(R.layout.logistics_service_select_dialog)

        initViews()

        val linearLayoutManager = LinearLayoutManager(this.context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        adapter.loadData()
    }

    /**
     * Passes a successful result, which may be null, on to the adapter's loader callback.
     */
    private class ServiceListCallback(private val callBack: (List<LogisticsServiceEntity>?) -> Unit) : RefreshResultCallback<List<LogisticsServiceEntity>>() {

        override fun onSuccess(result: List<LogisticsServiceEntity>?) {
            callBack(result)
        }
    }

    companion object {

        /**
         * Converts dp to pixels and rounds to the nearest pixel. For example, 20dp at density 1.5
         * gives 20 * 1.5 + 0.5 = 30.5, which truncates to 30.
         */
        fun toPx(context: Context, dp: Int): Int {
            val scale = context.resources.displayMetrics.density
            return (dp * scale + 0.5f).toInt()
        }
    }
}
