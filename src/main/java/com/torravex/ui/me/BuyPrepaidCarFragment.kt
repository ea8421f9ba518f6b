/*
 * Lists cards from getPrepaidCards. A tap asks the server to create an order for the card, then
 * passes that order's id, rather than the card id, to PayWayFragment with this class's name as the
 * sender. The page listens on EventBus from onViewCreated to onDestroyView. A successful
 * PayResultEvent carrying that name closes the page; failed payments and results from other
 * senders leave it open.
 */
package com.torravex.ui.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.MoneyFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.PayMethodDataEntity
import com.torravex.model.PrepaidCarEntity
import com.torravex.model.PrepaidCardOrderEntity
import de.greenrobot.event.EventBus

/**
 * 购买物流卡: the prepaid logistics cards on offer. A tap creates the card's order and opens the
 * cashier for it; once paid, the card's credit is in the wallet's logistics card balance.
 */
class BuyPrepaidCarFragment : CommonFragment() {
    /**
     * Created in onCreateView; loadPage dereferences it with !!.
     */
    private var listView: DefaultListView? = null

    private val adapter = object : BaseListAdapter<PrepaidCarEntity>() {
        override fun loadPage(page: Int, callback: (List<PrepaidCarEntity>?) -> Unit) {
            HsbApplication.instance.meManager.getPrepaidCards(object : LoadingListCallback<List<PrepaidCarEntity>>(page, listView!!.loadingLayout, callback) {})
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.me_prepaid_car_item, null)
        }

        override fun bindItemView(viewHolder: ViewHolder<*>, data: PrepaidCarEntity?, position: Int) {
            viewHolder.findView<TextView>(R.id.tvName).text = data!!.name
            // amount is the face value and price is what the buyer pays; both go through
            // formatFloat.
            viewHolder.findView<TextView>(R.id.tvAmount).text = "面值 ￥" + MoneyFormatter.formatFloat(data.amount)
            viewHolder.findView<TextView>(R.id.tvPrice).text = "￥" + MoneyFormatter.formatFloat(data.price)
            viewHolder.findView<TextView>(R.id.tvDesc).text = data.description
        }

        override fun onItemClick(view: View, position: Int) {
            // position indexes the items the adapter has loaded so far.
            buy(getItems()[position])
        }
    }

    private fun buy(card: PrepaidCarEntity) {
        // The progress dialog is dismissed in onSuccess before the cashier opens.
        ProgressDialog.show(context!!)
        HsbApplication.instance.meManager.createPrepaidCardOrder(card.id, object : RefreshResultCallback<PrepaidCardOrderEntity>() {
            override fun onSuccess(data: PrepaidCardOrderEntity?) {
                ProgressDialog.dismiss()
                // context!! and data!! require the page to still be attached and the reply to
                // carry an order.
                PayWayFragment.startPaymentWithSender(context!!, data!!.id, card.name, card.name + " " +
                        MoneyFormatter.formatFloat(card.price), PayMethodDataEntity.PaymentType.INSTANCE.ghB_LOGISTICS_CARD,
                        this@BuyPrepaidCarFragment.javaClass.name)
            }
        })
    }

    fun onEventMainThread(event: PayWayFragment.PayResultEvent) {
        // Both the sender name and isSuccess must hold, so after a failed payment the list stays
        // open for another try.
        if (event.senderName == javaClass.name && event.isSuccess) {
            Toast.makeText(context, "物流卡购买成功", Toast.LENGTH_SHORT).show()
            commonActivity?.handleBackPress()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        listView = DefaultListView(context!!)
        return listView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        title = "购买物流卡"
        listView!!.setDataAdapter(adapter)
        listView!!.loadingLayout.setNoneContent(R.mipmap.load_message, "暂无可购买的物流卡")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
