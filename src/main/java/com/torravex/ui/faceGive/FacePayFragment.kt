/*
 * Shows the QR code and amount for a face-to-face payment and polls until the payment is made. Its
 * inputs live in the arguments bundle, which the secondary constructor writes and the getters read
 * back on each access. Once the view exists, a Runnable calls queryPayStatus every five seconds
 * until the view is destroyed. The paying flag keeps at most one status request in flight. A reply
 * showing a positive paymentDate finishes the activity and shows FaceSuccessFragment with that
 * status.
 */
package com.torravex.ui.faceGive

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.util.QrCodeHelper
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.F2fPayStatusEntity

@SuppressLint("ValidFragment")
class FacePayFragment() : CommonFragment() {
    /**
     * Each getter reads the arguments bundle on every access, so the fragment must be created with
     * the three-value constructor, or given a bundle holding these keys.
     */
    private val payId: Int get() = arguments!!.getInt(payIdKey)
    private val payQrCode: String get() = arguments!!.getString(payQrCodeKey)!!
    private val amount: Double get() = arguments!!.getDouble(amountKey)

    /**
     * The values go into arguments rather than fields, so they remain available when the system
     * recreates the fragment through the no-argument constructor.
     */
    constructor(payId: Int, payQrCode: String, amount: Double) : this() {
        arguments = Bundle().apply {
            putInt(payIdKey, payId)
            putString(payQrCodeKey, payQrCode)
            putDouble(amountKey, amount)
        }
    }

    private lateinit var qrImage: ImageView
    private lateinit var amountView: TextView

    /**
     * True while a status request is pending. It is reset only when the reply shows no payment, so
     * after a payment it stays true and later ticks send nothing.
     */
    private var paying: Boolean = false

    private fun initViews() {
        qrImage = view?.findViewById<View>(R.id.ivCode) as ImageView
        amountView = view?.findViewById<View>(R.id.tvAmount) as TextView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.face_pay, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "收付款"
        initViews()

        // poll the payment status every 5 seconds until the view is destroyed
        getView()!!.postDelayed(object : Runnable {
            // The first query happens five seconds after the view is created, and the Runnable
            // reschedules itself only while the view is alive.
            override fun run() {
                queryPayStatus()
                if (!isViewDestroyed) {
                    getView()!!.postDelayed(this, 5000)
                }
            }
        }, 5000)

        // The Double is shown in its default string form; for example, 12.5 displays as "12.5".
        amountView.text = amount.toString() + ""

        // Draws the payment code as a 200 by 200 bitmap.
        val bitmap = QrCodeHelper.createQrCode(payQrCode, 200, 200)
        qrImage.setImageBitmap(bitmap)
    }

    private fun queryPayStatus() {
        if (!paying && !isViewDestroyed) {
            paying = true
            HsbApplication.instance.faceGiveManager.pollF2fPayStatus(payId, object : ResultCallback2<F2fPayStatusEntity>() {
                override fun onResult(message: String?, entity: F2fPayStatusEntity?) {
                    // The order counts as paid only when there is no message, a status entity and
                    // a paymentDate above zero; any other reply clears paying so the next tick
                    // asks again.
                    if (TextUtils.isEmpty(message) && entity != null && entity.paymentDate > 0) {
                        // When the fragment is detached, it returns early and leaves paying true,
                        // which stops further requests.
                        val host = activity ?: return
                        host.finish()
                        // The success screen is shown with the status entity after the host
                        // activity has been asked to finish.
                        CommonActivity.fragmentHelper.showFragment(FaceSuccessFragment(entity))
                    } else {
                        paying = false
                    }
                }
            })
        }
    }

    /**
     * Keys for the three values stored in the arguments bundle.
     */
    companion object {
        private const val payIdKey = "FacePayFragmentPayIdKey"
        private const val payQrCodeKey = "FacePayFragmentPayQrCodeKey"
        private const val amountKey = "FacePayFragmentAmountKey"
    }
}
