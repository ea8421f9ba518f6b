/*
 * Runs a cargo insurance purchase screen. It takes the route's two city codes and an order, shows
 * the order's goods value, content and applicant, and asks the logistics manager for a premium
 * quote whenever the value changes. Every quote request goes through message 1 on UpdateHandler,
 * so a pending request can be dropped before a new one is queued. A sequence number discards
 * answers to requests that were superseded. Edits collect in orderDraft, and they are copied into
 * the caller's order only when a quote started by the confirm button succeeds, after which the
 * screen closes through the current activity's back handling.
 */
package com.torravex.ui.logistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.quasalix.core.util.ResultCallback2
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.ui.widget.ScrollLayout
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.InsuranceEntity
import com.torravex.model.InsuranceOrderEntity

/**
 * Lint's fragment check is silenced for the argument constructor; it also puts its values in the
 * fragment arguments, which the re-created fragment reads.
 */
@SuppressLint("ValidFragment")
class LogisticsInsuranceFragment : CommonFragment{
    companion object {
        val startCityCodeKey = "LogisticsInsuranceFragmentStartCityCodeKey"
        val endCityCodeKey = "LogisticsInsuranceFragmentEndCityCodeKey"
        val insuranceOrderKey = "LogisticsInsuranceFragmentInsuranceOrderKey"
    }

    /**
     * Both codes need the fragment arguments, and reading them when no arguments were set throws.
     * requestQuote also uses them with !!, so a missing code fails there.
     */
    private val startCityCode: String? get() = arguments!!.getString(startCityCodeKey)
    private val endCityCode: String? get() = arguments!!.getString(endCityCodeKey)

    /** The caller's object; a re-created fragment falls back to the copy in the arguments. */
    private var insuranceOrder : InsuranceOrderEntity? = null
        get() = field ?: Gson().fromJson(arguments!!.getString(insuranceOrderKey), InsuranceOrderEntity::class.java).also { field = it }
    /**
     * Saves everything into the arguments so the fragment can be re-created, and keeps the
     * caller's object so later writes reach it directly. It also seeds orderDraft, which already
     * exists here because property initializers run before a secondary constructor's body.
     */
    constructor(startCityCode: String, endCityCode: String,insuranceOrderEntity: InsuranceOrderEntity ) {
        arguments = Bundle().apply {
            putString(startCityCodeKey, startCityCode)
            putString(endCityCodeKey, endCityCode)
            putString(insuranceOrderKey, Gson().toJson(insuranceOrderEntity))
        }
        insuranceOrder = insuranceOrderEntity
        val coverage = insuranceOrderEntity.coverage
        val applicant = insuranceOrderEntity.applicant
        val content = insuranceOrderEntity.content
        val insuranceAmount = insuranceOrderEntity.insuranceAmount
        orderDraft.coverage = coverage
        orderDraft.applicant=applicant
        orderDraft.content= content
        orderDraft.insuranceAmount = insuranceAmount
    }
    /**
     * The system re-creates the fragment with this; the city codes and the order come from the
     * arguments the three-argument constructor put there.
     */
    constructor() // default constructor

    private lateinit var scrollLayout: ScrollLayout
    private lateinit var valueInput: EditText
    private lateinit var feeView: TextView
    private lateinit var priceLayout: LinearLayout
    private lateinit var preferentialFeeView: TextView
    private lateinit var contentInput: EditText
    private lateinit var applicantInput: EditText
    private lateinit var submitButton: Button

    private lateinit var guideView: TextView

    private lateinit var promotionDescView: TextView

    /**
     * Working copy of the order that the inputs and quotes update; the caller's order sees these
     * values only after a successful submit.
     */
    private val orderDraft = InsuranceOrderEntity()

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so quotes
     * are started on that thread.
     */
    private val updateHandler: UpdateHandler = UpdateHandler()

    private fun bindViews() {
        scrollLayout = view!!.findViewById(R.id.svPrimary)
        valueInput = view!!.findViewById(R.id.etValue)
        feeView = view!!.findViewById(R.id.tvRealPrice)
        priceLayout = view!!.findViewById(R.id.llPrice)
        preferentialFeeView = view!!.findViewById(R.id.tvOriginalPrice)
        contentInput = view!!.findViewById(R.id.etContent)
        applicantInput = view!!.findViewById(R.id.etApplicant)
        submitButton = view!!.findViewById(R.id.btnConfirm)
        guideView = view!!.findViewById(R.id.btnGuide)
        promotionDescView = view!!.findViewById(R.id.tvPromotionDesc)
        // The insurance layout also holds a name field and a second submit button, which this
        // screen hides; btnConfirm acts as its submit.
        view!!.findViewById<View>(R.id.etName).visibility = View.GONE
        view!!.findViewById<View>(R.id.btnSubmit).visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.insurance, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = "购买货运险"
        bindViews()

        scrollLayout.bindScrollTriggers(valueInput, applicantInput)

        // fillViews runs before the watcher is attached, so its setText does not trigger a quote,
        // which is why fillViews queues one itself.
        fillViews()

        valueInput.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Dropping any pending message 1 before queuing a new one keeps at most one quote
                // waiting while the user types.
                if (updateHandler.obtainMessage(1) != null) {
                    updateHandler.removeMessages(1)
                }

                val p = valueInput.text.toString()
                if (TextUtils.isEmpty(p)) {
                    // An emptied field shows zero fees without a request, and goodsValue keeps its
                    // previous number.
                    feeView.text = "0"
                    preferentialFeeView.text = "0"
                } else if (!".".contains(p)) {
                    // a lone "." is not a number yet, so wait for more input
                    goodsValue = p.toDouble()
                    updateHandler.sendEmptyMessage(1)
                }
            }

        })

        submitButton.setOnClickListener {
            val value = valueInput.text.toString()
            // Any text that does not parse as a double gets the same empty-value toast, e.g.
            // "1.2.3".
            if (TextUtils.isEmpty(value) || value.toDoubleOrNull() == null) {
                Toast.makeText(context, "货物价值不能为空", Toast.LENGTH_SHORT).show()
            } else {
                goodsValue = value.toDouble()
                val content = contentInput.text.toString()
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(context, "货物信息不能为空", Toast.LENGTH_SHORT).show()
                } else {
                    orderDraft.content = content
                    applicantName = applicantInput.text.toString()
                    if (TextUtils.isEmpty(applicantName)) {
                        Toast.makeText(context, "被保险人姓名不能为空", Toast.LENGTH_SHORT).show()
                    } else {
                        orderDraft.applicant = applicantName
                        orderDraft.coverage = goodsValue
                        // loading marks the next quote as a submit: it shows the progress dialog
                        // and, on success, commits the draft and closes the screen.
                        loading = true
                        // A pending live quote is replaced, so the submit quote is the one that
                        // runs and it takes the newest sequence number.
                        if (updateHandler.obtainMessage(1) != null) {
                            updateHandler.removeMessages(1)
                        }
                        updateHandler.sendEmptyMessage(1)
                    }
                }
            }
        }
        guideView.setOnClickListener {
            openInsuranceTerms()
        }
    }

    private fun openInsuranceTerms() {
        WebViewActivity.launcher.launch(
                context!!,
                AppConfig.instance.insuranceInfoUrl,
                token = HsbApplication.instance.accountManager.getToken()
        )
    }

    private fun fillViews() {
            contentInput.setText(orderDraft.content)

        // Only a positive coverage is shown and quoted at once; with zero or less the value field
        // stays empty and no quote is made.
        if (orderDraft.coverage > 0) {
            valueInput.setText("${orderDraft.coverage.toString()}")
            goodsValue = insuranceOrder!!.coverage
            updateHandler.sendEmptyMessage(1)
        }

        applicantInput.setText(orderDraft.applicant)
    }

    private var goodsValue: Double = 0.0

    private var applicantName:String? = null

    /**
     * 是否在加载状态
     */
    private var loading = false

    /**
     * Each request takes the next number, and a callback whose number is no longer the latest does
     * nothing, so an older, slower answer cannot overwrite a newer one.
     */
    private var quoteSeq = 0

    private fun requestQuote() {
        val seq = ++quoteSeq
        if (loading) {
            ProgressDialog.show(context!!)
        }

        val logisticsApi = HsbApplication.instance.logisticsManager
        // The goods value is sent as the Double's text, e.g. "1500.0" for input 1500.
        logisticsApi.calculateInsurance(
            startCityCode!!,
            endCityCode!!,
            "${goodsValue.toString()}",
            object : ResultCallback2<InsuranceEntity>() {
                override fun onResult(message: String?, entity: InsuranceEntity?) {
                    // Stale responses are dropped before the dialog or views are touched,
                    // including any that arrive after onDestroyView advanced the counter.
                    if (seq != quoteSeq) return
                    if (loading) {
                        ProgressDialog.dismiss()
                    }
                    // Success needs both an empty message and an entity; anything else takes the
                    // failure branch.
                    if (TextUtils.isEmpty(message) && entity != null) {
                        orderDraft.coverage = goodsValue
                        // The premium stored on the order is the preferential fee, not the regular
                        // fee.
                        orderDraft.insuranceAmount = entity.preferentialFee
                        promotionDescView.text = entity.promotionDesc
                        // Fees are shown to one decimal with half-even rounding: 12.34 gives
                        // rint(123.4) = 123.0, shown as 12.3, and 12.25 gives rint(122.5) = 122.0,
                        // shown as 12.2.
                        feeView.text = "${Math.rint((10 * entity.fee)) / 10f}".toString()
                        preferentialFeeView.text =
                            "${Math.rint((10 * entity.preferentialFee)) / 10f}".toString()

                        if (loading) {
                            orderDraft.applicant = applicantName
                            loading = false
                            // insuranceOrder is the object the caller passed in, so these writes
                            // hand the result back. After re-creation it is the copy decoded from
                            // the arguments.
                            insuranceOrder!!.content = orderDraft.content
                            insuranceOrder!!.insuranceAmount = orderDraft.insuranceAmount
                            insuranceOrder!!.applicant = orderDraft.applicant
                            insuranceOrder!!.coverage = orderDraft.coverage
                            BaseActivity.currentActivity.handleBackPress()
                        }
                    } else {
                        if (loading) {
                            // A failed submit clears loading so the next value change is a plain
                            // quote again, and the draft is left as it was.
                            loading = false
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }

                }

            })
    }

    override fun onDestroyView() {
        updateHandler.removeMessages(1)
        // Advancing the counter makes any in-flight callback stale, so it cannot touch this
        // fragment's released views.
        quoteSeq++
        if (loading) {
            ProgressDialog.dismiss()
            loading = false
        }
        super.onDestroyView()
    }

    /**
     * Message 1 is the only message handled, and it starts a quote.
     */
    inner class UpdateHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what==1){
                requestQuote()
            }
        }
    }
}
