/*
 * Collects an amount, an optional note and up to three images to create a face-to-face order. The
 * amount field runs through DecimalTextWatcher, and the submit button is enabled only while it
 * parses to a positive number. Submitting first hands the images to the upload adapter. The order
 * request is made only inside the Runnable given to that adapter, and it sends the amount, the
 * note and the adapter's image list. On success it opens the receive-payment screen for the
 * returned pay id and then finishes the activity half a second later. A separate link opens a
 * dialog that shows the agreement page in a web view.
 */
package com.torravex.ui.faceGive

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ScrollLayout
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.PayMethodDataEntity
import com.torravex.ui.common.DecimalTextWatcher
import com.torravex.ui.common.UploadImageAdapter
import com.torravex.ui.me.PayWayFragment

@SuppressLint("ValidFragment")
class FaceCreateFragment : CommonFragment() {

    /**
     * Created in onViewCreated, and used there and by the submit listener; its imageList is what
     * gets sent with the order.
     */
    private var imageAdapter: UploadImageAdapter? = null

    private lateinit var scrollLayout: ScrollLayout
    private lateinit var totalInput: EditText
    private lateinit var noteInput: EditText
    private lateinit var imagesLabel: TextView
    private lateinit var imageList: RecyclerView
    private lateinit var submitButton: Button
    private lateinit var agreementLink: TextView

    private fun initViews() {
        scrollLayout = view?.findViewById<View>(R.id.sl) as ScrollLayout
        totalInput = view?.findViewById<View>(R.id.etTotal) as EditText
        noteInput = view?.findViewById<View>(R.id.etNote) as EditText
        imagesLabel = view?.findViewById<View>(R.id.tvImagesLabel) as TextView
        imageList = view?.findViewById<View>(R.id.rvImages) as RecyclerView
        submitButton = view?.findViewById<View>(R.id.btnSubmit) as Button
        agreementLink = view?.findViewById<View>(R.id.tvAgreement) as TextView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.face_create, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "当面付"
        initViews()

        scrollLayout.bindScrollTriggers(totalInput, noteInput)

        imagesLabel.text = "出货单(≤3张)"
        // The cap is set after loadData, and the limit of 3 matches the count shown in the label
        // above.
        imageAdapter = UploadImageAdapter(BaseActivity.currentActivity, imageList, false)
        imageAdapter!!.loadData()
        imageAdapter!!.maxCount = 3

        agreementLink.setOnClickListener {
            // A new dialog is built on each tap; it closes through its OK button, whose listener
            // dismisses it.
            val dialog = Dialog(context!!, android.R.style.Theme_Translucent_NoTitleBar)

            dialog.setContentView(R.layout.account_agreement)
            dialog.findViewById<View>(R.id.btnOK).setOnClickListener { dialog.dismiss() }
            (dialog.findViewById<View>(R.id.tvTitle) as TextView).text = "付即送服务协议"
            (dialog.findViewById<View>(R.id.webView) as WebView).loadUrl(AppConfig.instance.getUserAgreementUrl())

            dialog.show()
        }

        totalInput.addTextChangedListener(object : DecimalTextWatcher(totalInput) {
            override fun afterTextChanged(s: Editable) {
                // The base watcher's handling runs first, and only then is the field's current
                // text read and parsed.
                super.afterTextChanged(s)
                // Reset on every change so that clearing the field or typing a zero turns the
                // button off again; for example, "0" leaves it disabled while "0.5" enables it.
                submitButton.isEnabled = false
                if (!TextUtils.isEmpty(s)) {
                    val t = totalInput.text.toString().toFloat()
                    if (t > 0) {
                        submitButton.isEnabled = true
                    }
                }
            }
        })

        submitButton.setOnClickListener {
            // The order is created only when uploadImages invokes the Runnable, so the image list
            // it reads is the adapter's list at that moment.
            imageAdapter!!.uploadImages("delivery_note",
                Runnable {
                    // The text is read again at submit time; the watcher has enabled the button
                    // only for a positive parsed value.
                    val amount = totalInput.text.toString().toFloat()
                    // A blank note is sent as an empty string rather than omitted.
                    val note = if (TextUtils.isEmpty(noteInput.text)) "" else noteInput.text.toString()
                    HsbApplication.instance.faceGiveManager.createF2fOrder(amount, note, imageAdapter!!.imageList, object : ResultCallback2<String>() {
                        override fun onResult(message: String?, payId: String?) {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            } else {
                                // The returned pay id string is converted to an Int, and the
                                // amount is appended to the description; for example, 12.5 gives
                                // the label followed by "12.5".
                                PayWayFragment.launcher.startReceivePayment(context!!, payId!!.toInt(), "当面付收款", "当面付收款 " + amount, PayMethodDataEntity.PaymentType.INSTANCE.f2F)
                                // Finishing is posted to the main looper after 500 ms, once the
                                // payment screen has been started; activity?.finish skips it if
                                // the fragment has been detached by then.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    activity?.finish()
                                }, 500)
                            }
                        }
                    })
                })
        }
    }
}
