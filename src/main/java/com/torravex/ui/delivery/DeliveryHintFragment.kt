/*
 * Shows an introductory screen with an image sized to the screen width. Its button opens
 * DeliverySendAddressFragment and finishes the hosting activity.
 */
package com.torravex.ui.delivery

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.torravex.R

@SuppressLint("ValidFragment")
class DeliveryHintFragment : CommonFragment() {
    private var icon: ImageView? = null
    private var submitButton: Button? = null

    private fun initViews() {

        icon = findView(R.id.ivIcon) as ImageView
        submitButton = findView(R.id.btnSubmit) as Button
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.delivery_hint, null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        title = "快递"
        // The height is scaled by the 750×1204 ratio, multiplying before dividing to keep integer
        // precision. For example, a 1080 px width gives h = 1733, and the final height is 1698
        // after the 0.98 factor.
        val width = 750
        val height = 1204
        val w = resources.displayMetrics.widthPixels
        val h = w * height / width
        val layoutParams = icon!!.layoutParams
        layoutParams.height = (h * 0.98).toInt()
        layoutParams.width = resources.displayMetrics.widthPixels
        icon!!.layoutParams = layoutParams
        submitButton!!.setOnClickListener {
            // The address fragment is pushed before the current activity is finished.
            CommonActivity.fragmentHelper.pushFragment(DeliverySendAddressFragment())
            activity!!.finish()

        }
    }
}
