/*
 * Shows a detailed-address entry screen. Its confirm button refuses an empty field with a toast
 * and otherwise triggers the current activity's back handling.
 */
package com.torravex.ui.logistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.torravex.R

@SuppressLint("ValidFragment")
class MarketAddressFragment() : CommonFragment() {
    private lateinit var addressInput: EditText
    private lateinit var confirmButton: Button

    private fun bindViews() {
        addressInput = view!!.findViewById(R.id.etPostCode)
        confirmButton = view!!.findViewById(R.id.btnConfirm)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_market_address, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()

        title = "详细地址"
        confirmButton.setOnClickListener(View.OnClickListener {
            // isEmpty is true only for null or zero-length text, so an address made only of spaces
            // is accepted.
            if (TextUtils.isEmpty(addressInput.text)) {
                Toast.makeText(context, "请输入地址", Toast.LENGTH_SHORT).show()
            } else {
                BaseActivity.currentActivity.handleBackPress()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
