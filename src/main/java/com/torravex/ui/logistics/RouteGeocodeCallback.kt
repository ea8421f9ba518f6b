/*
 * Middle step of the lookup chain. It takes the sender point's reverse-geocode result and, on
 * success, starts a second lookup for the receiver point, passing the sender result on inside an
 * InsuranceOrderCallback. On failure it closes the progress dialog and shows a toast.
 */
package com.torravex.ui.logistics

import android.text.TextUtils
import android.widget.EditText
import android.widget.Toast
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication

class RouteGeocodeCallback internal constructor(private val fragment: LogisticsCreateFragment,
                                                private val goodsInput: EditText) : ResultCallback2<ReverseGeoCodeResult>() {
    override fun onResult(s: String?, startResult: ReverseGeoCodeResult?) {
        // On success the dialog stays open; InsuranceOrderCallback closes it.
        if (TextUtils.isEmpty(s)) {
            HsbApplication.instance.appHelper
                    .reverseGeocode(fragment.orderParam.receiverY,
                            fragment.orderParam.receiverX,
                            InsuranceOrderCallback(fragment, goodsInput, startResult))
        } else {
            ProgressDialog.dismiss()
            Toast.makeText(fragment.context, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
                    .show()
        }
    }
}
