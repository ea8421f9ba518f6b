/*
 * Lets the user enter a declared cargo value and an insured name, then quotes and confirms a
 * freight insurance fee. Each value edit, and the submit button, posts message 1 to
 * RefreshHandler, which calls fetchInsurance to request a fee from the logistics manager using
 * price and the type argument. The submitting flag is shared by the click handler, fetchInsurance
 * and onDestroyView. It decides whether a result only refreshes the fee views or is also posted on
 * EventBus before the screen closes. fetchSeq lets a callback tell when a newer request or the
 * view's destruction has superseded it.
 */
package com.torravex.ui.Express

import android.annotation.SuppressLint
import android.os.Bundle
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
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.ui.widget.ScrollLayout
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.InsuranceEntity
import de.greenrobot.event.EventBus

/**
 * The two-argument constructor puts the description and type in the arguments, which the
 * no-argument form the system re-creates reads back. fetchInsurance unwraps type with !!, so a
 * fragment built with no arguments cannot fetch a fee.
 */
@SuppressLint("ValidFragment")
class InsuranceFragment : CommonFragment {

    /**
     * Keys for the arguments Bundle, read back by the description and type properties.
     */
    companion object {
        val descriptionKey = "InsuranceFragmentDescriptionKey"
        val typeKey = "InsuranceFragmentTypeKey"
    }

    /**
     * Read from the arguments on every access rather than cached, so the values come back when the
     * system restores the fragment with its arguments.
     */
    private val description: String? get() = arguments?.getString(descriptionKey)
    /**
     * Bundle.getInt gives 0 for a missing key, so type is null only when the fragment has no
     * arguments at all.
     */
    private val type: Int? get() = arguments?.getInt(typeKey)

    constructor() : super()

    constructor(desc: String, type: Int) : super() {
        arguments = Bundle().apply {
            putString(descriptionKey, desc)
            putInt(typeKey, type)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.insurance,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "购买货运险"
        bindViews()
        scrollLayout!!.bindScrollTriggers(valueInput, insuredNameInput);
        fillViews()

        valueInput!!.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(s: Editable) {
                //计划任务：如果没逛街又重新又消息过来，先把前面的消息先删除掉
                if(handler.obtainMessage(1)!=null)
                {
                    handler.removeMessages(1)
                }
                var value = valueInput!!.text.toString()
                if (TextUtils.isEmpty(value)) {
                    feeView!!.text = "0"
                    preferentialFeeView!!.text = "0"
                } else if (!".".contains(value)) {
                    price = value.toDouble()
                    handler.sendEmptyMessage(1)
                }

            }

        })

        // Validates the value and then the name before setting submitting, so the next fee result
        // closes the screen. For example, value "500" with an empty name only shows the name toast
        // and sends nothing.
        submitButton!!.setOnClickListener {
            var value = valueInput!!.text.toString()
            if (TextUtils.isEmpty(value) || value.toDoubleOrNull() == null) {
                Toast.makeText(context, "货物价值不能为空", Toast.LENGTH_SHORT).show()
            } else {
                price = value.toDouble()
                insuredName = insuredNameInput!!.text.toString()
                if (TextUtils.isEmpty(insuredName)) {
                    Toast.makeText(context, "被保险人姓名不能为空", Toast.LENGTH_SHORT).show()
                } else {
                    submitting = true
                    if(handler.obtainMessage(1)!=null)
                    {
                        handler.removeMessages(1)
                    }
                    handler.sendEmptyMessage(1)

                }
            }
        }

        guideView!!.setOnClickListener {
            openTerms()
        }

    }

    /**
     * Removing message 1 and bumping fetchSeq makes any in-flight callback return early instead of
     * writing to views that are going away. A pending submit's progress dialog is dismissed.
     */
    override fun onDestroyView() {
        handler.removeMessages(1)
        fetchSeq++
        if (submitting) {
            ProgressDialog.dismiss()
            submitting = false
        }
        super.onDestroyView()
    }

    private var scrollLayout: ScrollLayout? = null
    private var valueInput: EditText? = null
    private var feeView: TextView? = null
    private var priceLayout: LinearLayout? = null
    private var preferentialFeeView: TextView? = null
    private var contentInput: EditText? = null
    private var insuredNameInput: EditText? = null
    private var submitButton: Button? = null
    private var guideView: TextView? = null
    private var promotionView: TextView? = null

    /**
     * Last parsed cargo value, sent with each fee request and copied into the result through
     * setAmount.
     */
    private var price: Double = 0.0
    private var insuredName: String? = null
    private var insurance :InsuranceEntity? = null
    private var submitting: Boolean = false
    private val handler = RefreshHandler()

    /**
     * Optional prefill read by fillViews; each successful fetch replaces it.
     */
    fun setInsurance(insuranceEntity:InsuranceEntity) {
        this.insurance = insuranceEntity
    }


    private fun bindViews() {
        scrollLayout = findView<View>(R.id.scroll) as ScrollLayout
        valueInput = findView<View>(R.id.etValue) as EditText
        feeView = findView<View>(R.id.tvRealPrice) as TextView
        priceLayout = findView<View>(R.id.llPrice) as LinearLayout
        preferentialFeeView = findView<View>(R.id.tvPrice) as TextView
        contentInput = findView<View>(R.id.etContent) as EditText
        insuredNameInput = findView<View>(R.id.etName) as EditText
        submitButton = findView<View>(R.id.btnSubmit) as Button
        guideView = findView<View>(R.id.btnGuide) as TextView
        promotionView = findView<View>(R.id.tvPromotion) as TextView
        // These two views of the inflated layout are never referenced here, so they are hidden.
        findView<View>(R.id.etApplicant).visibility = View.GONE
        findView<View>(R.id.btnConfirm).visibility = View.GONE
    }


    private fun openTerms() {
        WebViewActivity.launcher.launch(context!!, AppConfig.instance.insuranceUrl,
                token = HsbApplication.instance.accountManager.getToken())
    }


    /**
     * Runs before the TextWatcher is attached, so setting the prefilled amount does not queue a
     * fee request. The description is filled even when no insurance was set.
     */
    private fun fillViews() {
        contentInput!!.setText(description)
        if (insurance != null) {
            promotionView!!.text = insurance!!.getPromotionDesc()
            valueInput!!.setText(insurance!!.getAmount().toString())
            feeView!!.text = insurance!!.getFee().toString()
            preferentialFeeView!!.text = insurance!!.getPreferentialFee().toString()
            insuredNameInput!!.setText(insurance!!.getName())
        }
    }

    /**
     * Sequence number of the newest fee request; a reply is applied only while it still matches.
     */
    private var fetchSeq = 0

    /**
     * Each call takes a fresh sequence number. Replies that arrive out of order therefore cannot
     * overwrite the fee of a newer value.
     */
    private fun fetchInsurance() {
        val seq = ++fetchSeq
        if (submitting) {
            ProgressDialog.manager.show(context!!)
        }
        HsbApplication.instance.logisticsManager.calculateExpressInsurance(price, type!!, object: ResultCallback2<InsuranceEntity>() {
            override fun handleResult(errorMessage: String?, result: InsuranceEntity?) {
                if (seq != fetchSeq) return
                if (submitting) {
                    ProgressDialog.dismiss()
                }
                if (TextUtils.isEmpty(errorMessage) && result != null) {
                    insurance = result
                    insurance!!.setAmount(price)
                    promotionView!!.text = insurance!!.getPromotionDesc()
                    // Rounds to one decimal: a fee of 12.36 becomes 123.6, then rint gives 124.0,
                    // and dividing by 10 gives 12.4.
                    feeView!!.text = (Math.rint(insurance!!.getFee() * 10) / 10).toString()
                    preferentialFeeView!!.text = (Math.rint(insurance!!.getPreferentialFee()  * 10) / 10).toString()
                    // On submit, the entity gets the insured name and is posted on the default
                    // EventBus. Then the current activity handles a back press, which leaves this
                    // screen.
                    if (submitting) {
                        insurance!!.setName(insuredName)
                        submitting = false
                        EventBus.getDefault().post(insurance)
                        BaseActivity.currentActivity.handleBackPress()
                    }
                }else{
                    // A failed request clears submitting, so later edits only refresh the fee. The
                    // server's error message is toasted.
                    if (submitting) {
                        submitting = false
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Only message 1 is handled. Edits and clicks both go through this one queue, so
     * removeMessages(1) in either path drops the other's pending refresh.
     */
    inner class RefreshHandler:android.os.Handler () {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> { //刷新

                    fetchInsurance()
                }
            }
        }
    }

}
