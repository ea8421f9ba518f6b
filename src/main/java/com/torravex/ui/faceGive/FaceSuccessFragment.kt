/*
 * Shows a finished scan-to-pay result: the amount, payment number, formatted date and payment
 * method all come from the payment status given to the fragment. The status is kept twice, in the
 * field for an instance built in code and as a JSON copy in the arguments. onCreate rebuilds the
 * field from that copy when only the arguments survived. onViewCreated binds the views before
 * filling them, and the logistics button calls LogisticsChecker and then closes the hosting
 * activity.
 */
package com.torravex.ui.faceGive

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.Gson
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.util.DateFormatter
import com.torravex.R
import com.torravex.model.F2fPayStatusEntity
import com.torravex.ui.logistics.LogisticsChecker
import java.text.SimpleDateFormat

/**
 * The payment status arrives through the constructor, which also keeps it in the arguments, so the
 * lint check for fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment")
class FaceSuccessFragment() : CommonFragment() {
    private lateinit var payStatus: F2fPayStatusEntity

    constructor(payStatus: F2fPayStatusEntity) : this() {
        this.payStatus = payStatus
        // Serialized with Gson under payStatusKey, and onCreate reads this same string back, so
        // both sides must use the same key and entity type.
        arguments = Bundle().apply { putString(payStatusKey, Gson().toJson(payStatus)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::payStatus.isInitialized) payStatus = Gson().fromJson(arguments!!.getString(payStatusKey), F2fPayStatusEntity::class.java)
    }

    private lateinit var amountView: TextView;
    private lateinit var dateView: TextView;
    private lateinit var payMethodView: TextView;
    private lateinit var numberView: TextView;
    private lateinit var logisticsButton: FrameLayout;

    private fun initViews() {
        amountView = findView<TextView>(R.id.tvTotal)
        dateView = findView<TextView>(R.id.tvTime)
        payMethodView = findView<TextView>(R.id.tvPayMethod)
        numberView = findView<TextView>(R.id.tvNum)
        logisticsButton = findView<FrameLayout>(R.id.btnLogistics)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.face_success, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "扫码支付"
        // Must run before the listener and text assignments below, because reading an unset
        // lateinit view throws.
        initViews()

        logisticsButton.setOnClickListener {
            LogisticsChecker.runIfUnlocked()
            // The activity is finished after runIfUnlocked returns, whatever that call did.
            activity!!.finish()
        }
        amountView.text = "¥ ${payStatus.amount}"
        numberView.text = payStatus.paymentNumber
        // paymentDate goes through DateFormatter.toDate and is shown to the second, using the
        // device's default locale.
        dateView.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(DateFormatter.toDate(payStatus.paymentDate))
        payMethodView.text = payStatus.payMethodName
    }

    companion object {
        private const val payStatusKey = "FaceSuccessFragmentPayStatusKey"
    }
}
