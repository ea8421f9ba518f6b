/*
 * Lets the user edit the shop notice. The text box is filled from the shop record the repository
 * returns, and a counter beside it tracks the character count as the user types. Submitting sends
 * the notice through updateShop. The progress dialog opened before the request is dismissed in its
 * callback, which either toasts the error or goes back a screen. onViewCreated must run before
 * onResume, because onResume focuses the box set there and raises the keyboard.
 */
package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.QrCodeHelper
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.api.ShopApi
import com.torravex.model.ShopUpdateParams

@SuppressLint("ValidFragment")
class NoticeFragment : CommonFragment() {
    private var noticeEdit: EditText? = null
    /**
     * Resolved once when the fragment is constructed, so HsbApplication.instance must already
     * exist by then.
     */
    val repository: ShopApi = HsbApplication.instance.shopManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shop_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val countView = getView()!!.findViewById<View>(R.id.tvCount) as TextView
        noticeEdit = getView()!!.findViewById<View>(R.id.etNotice) as EditText

        val entity = repository.getShop()
        noticeEdit!!.setText(entity!!.notice)

        // Counts characters, not bytes: a notice of "Open 9-5" shows 8. Setting it here once makes
        // the count right before any edit fires the watcher.
        countView.text = noticeEdit!!.text.length.toString() + ""
        noticeEdit!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                countView.text = noticeEdit!!.text.length.toString() + ""
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
        })

        getView()!!.findViewById<View>(R.id.btnSubmit).setOnClickListener {
            // A blank notice stops here with a toast, and no request is made.
            if (TextUtils.isEmpty(noticeEdit!!.text)) {
                Toast.makeText(context, "请输入公告", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            ProgressDialog.show(context!!)
            // Only notice is assigned here; the other fields keep whatever defaults
            // ShopUpdateParams gives them.
            val params = ShopUpdateParams()
            params.notice = noticeEdit!!.text.toString()
            repository.updateShop(params, object : ResultCallback {
                override fun onResult(error: String?) {
                    ProgressDialog.dismiss()
                    // Any non-empty error string counts as failure and keeps the user on this
                    // screen; null or empty means success.
                    if (!TextUtils.isEmpty(error)) {
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                    } else {
                        BaseActivity.currentActivity.handleBackPress()
                    }
                }

            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        title = "微铺公告"
        noticeEdit!!.requestFocus()
        QrCodeHelper.showKeyboard(noticeEdit!!)
    }
}
