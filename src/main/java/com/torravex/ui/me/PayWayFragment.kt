/*
 * Lets a user choose how to pay for an order and then sends the matching payment request. The
 * companion's start functions first fetch the order's pay methods. If payment is needed, the
 * result is stored as JSON in the arguments and a new fragment is pushed; otherwise a success
 * PayResultEvent is posted at once. onViewCreated reads those arguments, binds the methods to the
 * layout, and wires the OK button to one request function, chosen by which box is ticked and
 * whether the money-pay section is visible. WeChat results arrive through the helper and set paid,
 * which onResume checks after the user returns; success finishes the activity and posts a success
 * event, and handleActivity posts a failure event while paid is still false.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast
import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.MoneyFormatter
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ThirdParty.WechatPayHelper
import com.torravex.model.PayMethodDataEntity
import com.torravex.model.PayMethodResultEntity
import com.torravex.ui.faceGive.FacePayFragment
import com.torravex.wxapi.WXPayEntryActivity
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.me_pay_way.view.*
import java.math.BigDecimal

@SuppressLint("ValidFragment")
class PayWayFragment : CommonFragment() {
    /**
     * Lets the first onResume skip reloading the pay methods, because onViewCreated has just bound
     * them from the arguments.
     */
    private var firstResume: Boolean = true

    private var orderId: Int = 0
    private var productName: String? = null
    private var productDesc: String? = null
    private var paymentType: String? = null
    /**
     * When true, the WeChat and card requests open a QR-code screen for the payer to scan instead
     * of launching WeChat on this device.
     */
    private var receivePay: Boolean = false
    /**
     * Defaults to an empty string when the argument is absent, and is passed along in every
     * PayResultEvent this fragment posts.
     */
    private var senderName = ""

    /**
     * Set by the WeChat callback or by finishWithSuccess and cleared on each OK tap; onResume and
     * handleActivity read it to decide between success, waiting and failure.
     */
    private var paid: Boolean = false
    /**
     * Set only after a WeChat payment has been launched, so the next onResume waits for its result
     * instead of reloading the methods; only the OK handler clears it.
     */
    private var awaitingWxPay: Boolean = false

    /**
     * Replaced by every bindPayMethods call, so it holds the most recently bound result.
     */
    private var payMethodResult: PayMethodResultEntity? = null

    /**
     * Created in onViewCreated; the WeChat request functions dereference it with !!, so they must
     * run after that.
     */
    private var wxPayHelper: WechatPayHelper? = null

    /**
     * Event carrying the payment outcome on the default EventBus; subscribers can read isSuccess
     * and senderName, while closeActivity is kept private.
     */
    class PayResultEvent(val isSuccess: Boolean, private val closeActivity: Boolean, senderName: String?) {
        var senderName: String? = senderName
            private set
    }

    /**
     * Inflates with a null root, so no parent's layout params are applied to the layout's root at
     * inflation time.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.me_pay_way, null)
    }

    /**
     * Hides every method button first, so that a rebind from onResume also drops methods the
     * server no longer returns, and then shows only the listed ones.
     */
    private fun bindPayMethods(result: PayMethodResultEntity) {
        payMethodResult = result

        this.view!!.tvPrice.text = "¥" + MoneyFormatter.formatMoney(result.amount)

        view!!.btnWechatApp.visibility = View.GONE
        view!!.btnWechatNative.visibility = View.GONE
        view!!.btnAliPay.visibility = View.GONE
        view!!.btnCard.visibility = View.GONE
        view!!.btnCash.visibility = View.GONE
        view!!.btnPrepaidCard.visibility = View.GONE

        // payMethods must be non-null. A method string matching none of the five checks shows no
        // button. Both WeChat kinds tick their box when listed; if both are listed, both stay
        // ticked and the OK handler picks WX_APP because it tests it first.
        for (payMethodData in result.payMethods!!) {
            if (payMethodData.method == "WX_APP") {
                view!!.btnWechatApp.visibility = View.VISIBLE
                view!!.cbWechatApp.isChecked = true
                view!!.tvWechatApp.text = payMethodData.label
            }

            if (payMethodData.method == "WX_NATIVE") {
                view!!.btnWechatNative.visibility = View.VISIBLE
                view!!.cbWechatNative.isChecked = true
                view!!.tvWechatNative.text = payMethodData.label
            }

            if (payMethodData.method == "ALI_WAP") {
                view!!.btnAliPay.visibility = View.VISIBLE
                view!!.tvAlipay.text = payMethodData.label
            }

            if (payMethodData.method == "SHANGLIAN_EPAY") {
                view!!.btnCard.visibility = View.VISIBLE
                view!!.tvCard.text = payMethodData.label
            }

            if (payMethodData.method == "CASH") {
                view!!.btnCash.visibility = View.VISIBLE
                view!!.tvCash.text = payMethodData.label
            }
        }

        // The card row appears only when the server allows the logistics card; otherwise
        // btnPrepaidCard stays hidden from the reset above.
        if (result.canUseLogisticsCard) {

            // One-time hint: it keeps appearing on each bind until btnHintOk is pressed, which
            // saves the flag and brings the buy button back.
            if (!HsbApplication.instance.settingManager.readUsedPayWay()) {
                view!!.btnHintOk.setOnClickListener {
                    HsbApplication.instance.settingManager.saveUsedPayWay(true)
                    view!!.rlHint.visibility = View.GONE
                    view!!.btnBuyCar.visibility = View.VISIBLE
                }

                // Shows the hint half a second after binding and hides the buy button while the
                // hint is up.
                view?.postDelayed({
                    view!!.rlHint.visibility = View.VISIBLE
                    view!!.btnBuyCar.visibility = View.GONE
                }, 500)
            }

            view!!.btnPrepaidCard.visibility = View.VISIBLE
            view!!.tvPrepaidCard.text = "使用物流卡支付（" + MoneyFormatter.formatFloat(
                result.logisticsCardBalance) + "元）"
            view!!.tvPrepaidCardAd.text = result.adContent

            // With a positive balance, the card starts ticked and the card row toggles it; with
            // zero or less, tapping the row opens the screen for buying a card instead.
            if (result.logisticsCardBalance > 0) {
                view!!.cbPrepaidCard.isChecked = true

                // Shows the other pay options and the remaining amount depending on whether the card balance covers the total
                fun refresh() {
                    // Example: amount 100 and balance 120 means the card covers all, so the money
                    // section hides while the card is ticked and the OK tap goes to the card
                    // request. With amount 100 and balance 30, the money section always shows and
                    // the remaining text reads 70.
                    if (result.logisticsCardBalance >= result.amount) {
                        view!!.tvOtherPayAmount.visibility = View.GONE

                        if (view!!.cbPrepaidCard.isChecked) {
                            view!!.rlMoneyPayType.visibility = View.GONE
                        } else {
                            view!!.rlMoneyPayType.visibility = View.VISIBLE
                        }
                    } else {
                        view!!.rlMoneyPayType.visibility = View.VISIBLE

                        // Building both BigDecimals from their printed strings subtracts the
                        // decimal digits as displayed. For example, 100.1 minus 30.05 gives
                        // exactly 70.05 before converting back to Float.
                        val remainAmount =
                                BigDecimal(result.amount.toString())
                                        .subtract(BigDecimal(result.logisticsCardBalance.toString())).toFloat()

                        view!!.tvOtherPayAmount.text = "还需支付" + MoneyFormatter.formatFloat(remainAmount) + "元"
                        view!!.tvOtherPayAmount.visibility = View.VISIBLE

                        // The remaining amount ends up visible only while the card is ticked; with
                        // the card unticked, the whole amount goes to the money method.
                        view!!.tvOtherPayAmount.visibility = View.GONE
                        if (view!!.cbPrepaidCard.isChecked) {
                            view!!.tvOtherPayAmount.visibility = View.VISIBLE
                        } else {
                            view!!.tvOtherPayAmount.visibility = View.GONE
                        }
                    }
                }

                // Flips the card box and recomputes which parts show, because the OK routing
                // depends on rlMoneyPayType's visibility.
                view!!.btnPrepaidCard.setOnClickListener {
                    view!!.cbPrepaidCard.isChecked = !view!!.cbPrepaidCard.isChecked
                    refresh()
                }

                refresh()
            } else {
                view!!.cbPrepaidCard.isChecked = false
                view!!.tvOtherPayAmount.visibility = View.GONE
                view!!.rlMoneyPayType.visibility = View.VISIBLE
                view!!.btnPrepaidCard.setOnClickListener(PrepaidCardClickListener())
            }
        }
    }

    /**
     * Click handler that pushes the screen for buying a prepaid logistics card.
     */
    private class PrepaidCardClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            CommonActivity.fragmentHelper.pushFragment(BuyPrepaidCarFragment())
        }
    }

    /**
     * Order matters: the arguments are read before binding, and the WeChat helper is created
     * before the OK button can trigger a WeChat request that uses it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments are required, so this fragment must be built through the companion's callback,
        // which fills every key it reads.
        val arguments = arguments!!
        orderId = arguments.getInt(orderIdKey)
        productName = arguments.getString(productNameKey)
        productDesc = arguments.getString(productDescKey)
        paymentType = arguments.getString(paymentTypeKey)
        receivePay = arguments.getBoolean(receivePayKey, false)
        senderName = arguments.getString(senderNameKey, "")

        val payMethodResultJson = arguments.getString(payMethodResultKey)
        // The pay methods come from the JSON stored by OrderPayCallback, so no second request is
        // needed for the first display.
        val result = Gson().fromJson(payMethodResultJson, PayMethodResultEntity::class.java)

        title = "支付方式"
        bindPayMethods(result)

        // Maps WeChat's response code: 0 is success, -2 is user cancel, and anything else is an
        // error. It only records paid; onResume decides whether to finish.
        wxPayHelper = object : WechatPayHelper(context!!) {
            override fun onPayResult(event: WXPayEntryActivity.PayResultEvent) {
                if (event.resp.errCode == 0) {
                    paid = true
                } else if (event.resp.errCode == -2) {
                    Toast.makeText(this@PayWayFragment.context, "支付已取消", Toast.LENGTH_SHORT).show()
                    paid = false
                } else {
                    paid = false
                    Toast.makeText(this@PayWayFragment.context, "支付出错", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Each tap starts a new attempt, so both flags are cleared and a result from an earlier
        // attempt cannot count. If the money section shows, the first ticked box in the order app,
        // native, card, cash is used. If it is hidden, only the card request is possible. If
        // nothing matches, the tap does nothing.
        view!!.btnOk.setOnClickListener { _ ->
            awaitingWxPay = false

            paid = false

            if (this.view!!.rlMoneyPayType.visibility == View.VISIBLE) {
                if (this.view!!.cbWechatApp.isChecked) {
                    requestWechatAppPay()
                } else if (this.view!!.cbWechatNative.isChecked) {
                    requestWechatNativePay()
                } else if (this.view!!.cbCard.isChecked) {
                    requestCardPay()
                } else if (this.view!!.cbCash.isChecked) {
                    requestCashPay()
                }
            } else {
                if (this.view!!.cbPrepaidCard.isChecked) {
                    requestLogisticsCardPay()
                }
            }
        }

        // One money method at a time: the OK handler tests the boxes in a fixed order, so a box
        // left ticked from an earlier choice would win over the one tapped last.
        val moneyBoxes = listOf(view.cbWechatApp, view.cbWechatNative, view.cbAliPay, view.cbCard, view.cbCash)
        // Uses identity comparison so that exactly the tapped row's box ends up ticked and the
        // other four are cleared.
        fun checkOnly(box: CheckBox) = moneyBoxes.forEach { it.isChecked = it === box }
        view.btnWechatApp.setOnClickListener { checkOnly(view.cbWechatApp) }
        view.btnWechatNative.setOnClickListener { checkOnly(view.cbWechatNative) }
        view.btnAliPay.setOnClickListener { checkOnly(view.cbAliPay) }
        view.btnCard.setOnClickListener { checkOnly(view.cbCard) }
        view.btnCash.setOnClickListener { checkOnly(view.cbCash) }
        // The buy button opens the same card-purchase screen as an empty-balance card row.
        view.btnBuyCar.setOnClickListener(BuyCarClickListener())
    }

    /**
     * Click handler for btnBuyCar; it pushes a new BuyPrepaidCarFragment.
     */
    private class BuyCarClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            CommonActivity.fragmentHelper.pushFragment(BuyPrepaidCarFragment())
        }
    }

    /**
     * Dismisses the progress dialog left open by the request and shows the QR screen; qrCode must
     * be non-null here.
     */
    private fun openFacePay(qrCode: String?, amount: Double) {
        ProgressDialog.dismiss()
        CommonActivity.fragmentHelper.showFragment(FacePayFragment(orderId, qrCode!!, amount))
    }

    /**
     * Has three cases: returning from a WeChat launch, the first resume after creation, or any
     * later return to the screen.
     */
    override fun onResume() {
        super.onResume()

        if (awaitingWxPay) {
            // Give the WeChat result a moment to arrive before deciding
            ProgressDialog.manager.show(BaseActivity.currentActivity)
            // Waits 2000 ms for the WeChat callback to set paid. If it is still false, the dialog
            // is dismissed and the user stays here; awaitingWxPay remains set, so later resumes
            // repeat this check until the next OK tap.
            view!!.postDelayed({
                                   if (paid) {
                                       finishWithSuccess()
                                   } else {
                                       ProgressDialog.dismiss()
                                   }
                               }, 2000)
        } else if (firstResume) {
            firstResume = false
        } else {
            // Coming back to the screen: reload the pay methods
            ProgressDialog.manager.show(context!!)
            // Refetches the methods for the same order and payment type and rebinds them, which
            // also resets the visible buttons and card state.
            HsbApplication.instance.meManager
                    .getPayMethod(orderId, paymentType!!, object : ResultCallback2<PayMethodResultEntity>() {
                        override fun onResult(error: String?, result: PayMethodResultEntity?) {
                            ProgressDialog.dismiss()

                            if (!error.isNullOrEmpty()) {
                                Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                            } else {
                                bindPayMethods(result!!)
                            }
                        }
                    })
        }
    }

    /**
     * Posts a failure event with closeActivity true while paid is false, then returns whatever the
     * base implementation returns.
     */
    override fun handleActivity(activity: Activity): Boolean {
        if (!paid) {
            EventBus.getDefault().post(PayResultEvent(false, true, senderName))
        }

        return super.handleActivity(activity)
    }

    /**
     * Sets paid before finishing, so any later handleActivity call sees it and posts no failure
     * event as well.
     */
    fun finishWithSuccess() {
        paid = true

        activity!!.finish()
        EventBus.getDefault().post(PayResultEvent(true, false, senderName))
    }

    /**
     * Pays the whole order from the logistics card, always passing true for the card flag; the
     * server's isPaySucc decides between finishing and showing a toast.
     */
    private fun requestLogisticsCardPay() {
        ProgressDialog.manager.show(context!!)

        HsbApplication.instance.meManager.payOrder(orderId, "GHB_LOGISTICS_CARD", paymentType,
                                                        productName, productDesc, true,
                                                        object : ResultCallback2<PayMethodDataEntity>() {
                                                            override fun onResult(error: String?, result: PayMethodDataEntity?) {
                                                                if (error.isNullOrEmpty()) {
                                                                    if (result!!.isPaySucc) {
                                                                        finishWithSuccess()
                                                                    } else {
                                                                        ProgressDialog.dismiss()

                                                                        Toast.makeText(
                                                                            BaseActivity.currentActivity,
                                                                            "物流卡支付失败",
                                                                            Toast.LENGTH_SHORT).show()
                                                                    }
                                                                } else {
                                                                    ProgressDialog.dismiss()

                                                                    Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                                                                }
                                                            }
                                                        }
        )
    }

    /**
     * Cash request: it passes whether the card box is ticked, and the server's isPaySucc decides
     * the outcome just like the card request.
     */
    private fun requestCashPay() {
        ProgressDialog.manager.show(context!!)

        HsbApplication.instance.meManager.payOrder(orderId, "CASH", paymentType,
                                                        productName, productDesc, this.view!!.cbPrepaidCard.isChecked,
                                                        object : ResultCallback2<PayMethodDataEntity>() {
                                                            override fun onResult(error: String?, result: PayMethodDataEntity?) {
                                                                if (error.isNullOrEmpty()) {
                                                                    if (result!!.isPaySucc) {
                                                                        finishWithSuccess()
                                                                    } else {
                                                                        ProgressDialog.dismiss()

                                                                        Toast.makeText(
                                                                            BaseActivity.currentActivity,
                                                                            "现金支付失败",
                                                                            Toast.LENGTH_SHORT).show()
                                                                    }
                                                                } else {
                                                                    ProgressDialog.dismiss()

                                                                    Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                                                                }
                                                            }
                                                        }
        )
    }

    /**
     * On success, the paying side launches WeChat with payData and sets awaitingWxPay, leaving the
     * progress dialog up for onResume to resolve; the receiving side opens the QR screen instead.
     */
    private fun requestWechatAppPay() {
        ProgressDialog.manager.show(context!!)

        HsbApplication.instance.meManager.payOrder(orderId, "WX_APP", paymentType, productName
                , productDesc, this.view!!.cbPrepaidCard.isChecked,
                                                   object : ResultCallback2<PayMethodDataEntity>() {
                                                       override fun onResult(error: String?, result: PayMethodDataEntity?) {
                                                           if (error.isNullOrEmpty()) {
                                                               if (!receivePay) {
                                                                   wxPayHelper!!.pay(result!!.payData!!)
                                                                   awaitingWxPay = true
                                                               } else {
                                                                   openFacePay(result!!.payQrCode, result.amount)
                                                               }
                                                           } else {
                                                               ProgressDialog.dismiss()

                                                               Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                                                           }
                                                       }
                                                   })
    }

    /**
     * Same flow as the WX_APP request, with the WX_NATIVE method string sent to the server.
     */
    private fun requestWechatNativePay() {
        ProgressDialog.manager.show(context!!)

        HsbApplication.instance.meManager.payOrder(orderId, "WX_NATIVE", paymentType, productName
                , productDesc, this.view!!.cbPrepaidCard.isChecked,
                                                   object : ResultCallback2<PayMethodDataEntity>() {
                                                       override fun onResult(error: String?, result: PayMethodDataEntity?) {
                                                           if (error.isNullOrEmpty()) {
                                                               if (!receivePay) {
                                                                   wxPayHelper!!.pay(result!!.payData!!)
                                                                   awaitingWxPay = true
                                                               } else {
                                                                   openFacePay(result!!.payQrCode, result.amount)
                                                               }
                                                           } else {
                                                               ProgressDialog.dismiss()

                                                               Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                                                           }
                                                       }
                                                   })
    }

    /**
     * Sends SHANGLIAN_EPAY with the card flag. On success the receiving side opens the QR screen,
     * and the paying side only closes the dialog.
     */
    private fun requestCardPay() {
        ProgressDialog.manager.show(context!!)

        HsbApplication.instance.meManager.payOrder(orderId, "SHANGLIAN_EPAY", paymentType, productName
                , productDesc, this.view!!.cbPrepaidCard.isChecked,
                                                   object : ResultCallback2<PayMethodDataEntity>() {
                                                       override fun onResult(error: String?, result: PayMethodDataEntity?) {
                                                           if (error.isNullOrEmpty()) {
                                                               // The card method is paid by scanning its QR code,
                                                               // which only the receiving side shows.
                                                               if (receivePay) {
                                                                   openFacePay(result!!.payQrCode, result.amount)
                                                               } else {
                                                                   ProgressDialog.manager.dismiss()
                                                               }
                                                           } else {
                                                               ProgressDialog.dismiss()

                                                               Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                                                           }
                                                       }
                                                   })
    }

    /**
     * Argument keys shared by the callback that fills the bundle and onViewCreated, which reads it
     * back.
     */
    companion object launcher {
        private val orderIdKey = "OrderIdKey"
        private val paymentTypeKey = "PaymentTypeKey"
        private val productNameKey = "productNameKey"
        private val productDescKey = "productDescKey"
        private val receivePayKey = "receivePayKey"
        private val payMethodResultKey = "payMethodResultKey"
        private val senderNameKey = "senderNameKey"

        /**
         * Starts a normal payment with no sender name.
         */
        fun startPayment(context: Context, orderId: Int, productName: String, productDesc: String, paymentType: String) {
            createOrderAndPay(context, orderId, productName, productDesc, paymentType, false, null)
        }

        /**
         * Like startPayment, but carries senderName into every PayResultEvent from this flow.
         */
        fun startPaymentWithSender(context: Context, orderId: Int, productName: String, productDesc: String, paymentType: String, senderName: String) {
            createOrderAndPay(context, orderId, productName, productDesc, paymentType, false, senderName)
        }

        /**
         * Starts a payment for the receiving side, so the money requests show a QR code instead of
         * launching WeChat.
         */
        fun startReceivePayment(context: Context, orderId: Int, productName: String, productDesc: String, paymentType: String) {
            createOrderAndPay(context, orderId, productName, productDesc, paymentType, true, null)
        }

        /**
         * Shows a progress dialog with the caller's context, then fetches the pay methods;
         * OrderPayCallback dismisses the dialog and decides whether the screen is needed.
         */
        private fun createOrderAndPay(context: Context, orderId: Int, productName: String, productDesc: String, paymentType: String, receivePay: Boolean, senderName: String?) {
            ProgressDialog.manager.show(context!!)

            HsbApplication.instance.meManager.getPayMethod(orderId, paymentType,
                    OrderPayCallback(orderId, paymentType, productName, productDesc, receivePay, senderName))
        }

        /**
         * Keeps the request parameters so they can be copied into the new fragment's arguments
         * once the pay methods arrive.
         */
        private class OrderPayCallback internal constructor(private val orderId: Int, private val paymentType: String, private val productName: String, private val productDesc: String, private val receivePay: Boolean, private val senderName: String?) : ResultCallback2<PayMethodResultEntity>() {
            override fun onResult(error: String?, result: PayMethodResultEntity?) {
                ProgressDialog.dismiss()

                if (!error.isNullOrEmpty()) {
                    Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                } else {
                    // When the server says no payment is needed, no screen is shown and a success
                    // event is posted immediately.
                    if (result!!.needPay) {
                        val args = Bundle()
                        args.putInt(orderIdKey, orderId)
                        args.putString(paymentTypeKey, paymentType)
                        args.putString(productNameKey, productName)
                        args.putString(productDescKey, productDesc)
                        args.putBoolean(receivePayKey, receivePay)

                        // Stores the whole result as JSON so that onViewCreated can bind it
                        // without another request.
                        args.putString(payMethodResultKey, Gson().toJson(result))

                        // Put only when non-null; the fragment then reads an empty string as its
                        // default.
                        if (senderName != null) {
                            args.putString(senderNameKey, senderName)
                        }

                        val fragment = PayWayFragment()
                        fragment.arguments = args
                        CommonActivity.fragmentHelper.pushFragment(fragment)
                    } else {
                        EventBus.getDefault().post(PayResultEvent(true, false, senderName))
                    }
                }
            }
        }
    }
}
