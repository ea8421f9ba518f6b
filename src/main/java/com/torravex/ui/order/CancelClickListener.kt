/*
 * Works in three steps: a confirm dialog, a progress dialog while orderManager cancels, then
 * either an OrderEvent or a toast.
 */
package com.torravex.ui.order

import android.view.View
import android.widget.Toast
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.model.OrderEntity
import de.greenrobot.event.EventBus

/**
 * Cancels the order after a confirmation. The cancelled order goes out as an OrderEvent, so the
 * detail and every list show it.
 */
class CancelClickListener(private val fragment: OrderDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // No loaded order, no dialog.
        val order = fragment.order ?: return
        // Only button index 1 confirms; any other button closes the dialog without a request.
        ConfirmDialog(fragment.context!!).setMessage("确定取消该订单？").setOnConfirmListener { index ->
            if (index == 1) {
                ProgressDialog.show(fragment.context!!)
                HsbApplication.instance.orderManager.cancelOrder(order.id, object : ResultCallback2<OrderEntity>() {
                    override fun onResult(error: String?, data: OrderEntity?) {
                        // Dismissed before either outcome, so it never stays up.
                        ProgressDialog.dismiss()
                        // Success needs both an empty error and a returned order.
                        if (error.isNullOrEmpty() && data != null) {
                            EventBus.getDefault().post(OrderDetailFragment.OrderEvent(data))
                        } else {
                            // Uses the application context, which outlives the fragment.
                            Toast.makeText(HsbApplication.instance, error, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }.show()
    }
}
