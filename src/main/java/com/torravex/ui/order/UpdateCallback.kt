package com.torravex.ui.order

import android.widget.Toast
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.model.OrderEntity
import de.greenrobot.event.EventBus

/**
 * Ends the price adjustment: the adjusted order goes out as an OrderEvent (detail and lists show
 * it) and the form closes; an error is shown and the form stays.
 */
class UpdateCallback(private val fragment: OrderUpdatePriceFragment) : ResultCallback2<OrderEntity>() {
    override fun onResult(error: String?, data: OrderEntity?) {
        ProgressDialog.dismiss()
        if (error.isNullOrEmpty() && data != null) {
            EventBus.getDefault().post(OrderDetailFragment.OrderEvent(data))
            Toast.makeText(HsbApplication.instance, "价格已调整", Toast.LENGTH_SHORT).show()
            fragment.commonActivity?.handleBackPress()
        } else {
            Toast.makeText(HsbApplication.instance, error, Toast.LENGTH_SHORT).show()
        }
    }
}
