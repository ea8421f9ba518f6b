package com.torravex.ui.logistics

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.quasalix.core.ui.widget.ProgressDialog
import com.torravex.HsbApplication

internal class RouteSearchClickListener(private val fragment: LogisticsCreateFragment,
                                        private val adapter: LogisticsCreateFragment.HalfWaysAdapter,
                                        private val goodsInput: EditText) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Checks, in order, that a sender address exists and that the last destination has both a
        // contact and a phone. If both pass, it shows a progress dialog and reverse-geocodes the
        // sender coordinates. RouteGeocodeCallback then looks up the receiver, and
        // InsuranceOrderCallback opens the insurance screen.
        if (TextUtils.isEmpty(fragment.senderAddressText)) {
            Toast.makeText(fragment.context, "请输入始发地", Toast.LENGTH_SHORT).show()
        } else {
            // Only the last destination is checked; earlier entries are not validated here.
            val entity = fragment.destinations!![fragment.destinations!!.size - 1]
            if (!TextUtils.isEmpty(entity.contact) && !TextUtils.isEmpty(entity.phone)) {
                // context must be non-null here, and the dialog stays up until a callback
                // dismisses it.
                ProgressDialog.manager.show(fragment.context!!)
                HsbApplication.instance.appHelper
                        .reverseGeocode(fragment.orderParam.senderY,
                                fragment.orderParam.senderX,
                                RouteGeocodeCallback(fragment, goodsInput))
            } else {
                Toast.makeText(fragment.context, "请输入目的地", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
