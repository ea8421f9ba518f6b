/*
 * Last step of the two reverse-geocode lookups started by RouteSearchClickListener. It receives
 * the receiver point's result plus the sender result carried from RouteGeocodeCallback. On success
 * it copies the goods text into insuranceOrder, records both city codes on orderParam, and opens
 * LogisticsInsuranceFragment with them. On an error it shows a network-error toast.
 */
package com.torravex.ui.logistics

import android.text.TextUtils
import android.widget.EditText
import android.widget.Toast
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2

class InsuranceOrderCallback internal constructor(private val fragment: LogisticsCreateFragment,
                                                  private val goodsInput: EditText,
                                                  private val startResult: ReverseGeoCodeResult?) : ResultCallback2<ReverseGeoCodeResult>() {
    override fun onResult(s: String?, endResult: ReverseGeoCodeResult?) {
        // The progress dialog shown before the first lookup is closed here on both paths.
        ProgressDialog.dismiss()
        // An empty s means success; any other text is handled as an error.
        if (TextUtils.isEmpty(s)) {
            fragment.insuranceOrder.content = goodsInput.text
                    .toString()
            val senderCityCode = startResult!!.cityCode.toString()
            val receiverCityCode = endResult!!.cityCode.toString()
            // The order is insured between these cities too.
            fragment.orderParam.startCityCode = senderCityCode
            fragment.orderParam.endCityCode = receiverCityCode
            CommonActivity.fragmentHelper.pushFragment(
                    LogisticsInsuranceFragment(senderCityCode, receiverCityCode, fragment.insuranceOrder))
        } else {
            Toast.makeText(fragment.context, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
                    .show()
        }
    }
}
