/*
 * Modal dialog that reads a batch quantity and, when it does not exceed stock, posts it as an Int
 * event on the default EventBus and closes; empty or too-large input only shows a toast.
 */
package com.torravex.ui.common

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.util.QrCodeHelper
import com.torravex.R
import de.greenrobot.event.EventBus

class BatchSelectDialog(context: Context, stock: Int) : Dialog(context, R.style.FloatDialogStyle) {

    private var quantity: Int? = null

    private lateinit var batchInput: EditText
    private lateinit var cancelButton: TextView
    private lateinit var confirmButton: TextView

    init {
        setContentView(R.layout.comm_batch_select_dialog)
        // Views must be bound here, after setContentView and before the keyboard call and
        // listeners below use the lateinit fields.
        initViews()
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        QrCodeHelper.showKeyboard(batchInput)
        confirmButton.setOnClickListener {
            val qty = batchInput.text.toString()
            if (!TextUtils.isEmpty(qty)) {
                // Non-numeric or overflowing text becomes Int.MAX_VALUE, so it fails the stock
                // check unless stock is Int.MAX_VALUE.
                quantity = qty.toIntOrNull() ?: Int.MAX_VALUE
                if (quantity!! > stock) {
                    Toast.makeText(context, "出货数量超出现有库存", Toast.LENGTH_SHORT).show()
                } else {
                    // Subscribers receive the plain Int, so any listener for Int events will see
                    // it.
                    EventBus.getDefault().post(quantity)
                    dismiss()
                }

            } else {
                Toast.makeText(context, "出货数量不能为空", Toast.LENGTH_SHORT).show()
            }
        }
        cancelButton.setOnClickListener { dismiss() }
    }

    private fun initViews() {
        batchInput = findViewById<EditText>(R.id.etBatch)
        cancelButton = findViewById<TextView>(R.id.cancelButton)
        confirmButton = findViewById<TextView>(R.id.confirmButton)
    }

}
