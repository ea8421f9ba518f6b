/*
 * Shows a message with cancel and OK buttons from the widget_confirm layout, and its setters
 * return the dialog so calls can be chained before show(). Either button reports its index to the
 * optional listener, 0 for cancel and 1 for OK, and then dismisses the dialog.
 */
package com.quasalix.core.ui.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.quasalix.core.R

/**
 * 自定义的对话框
 */
class ConfirmDialog(context: Context) : Dialog(context, R.style.DialogStyle) {

    private lateinit var titleView: TextView
    private lateinit var middleLine: View
    private lateinit var middleLine2: View
    private lateinit var cancelButton: Button
    private lateinit var okButton: Button

    private lateinit var iconView: ImageView

    private var listener: OnConfirmListener? = null

    init {
        // The layout must be set before initViews, whose lookups fill the lateinit fields that
        // every setter uses.
        setContentView(R.layout.widget_confirm)
        initViews()
        cancelButton.setOnClickListener {
            listener?.onButtonClick(0)
            dismiss()
        }
        okButton.setOnClickListener {
            listener?.onButtonClick(1)
            dismiss()
        }
    }

    private fun initViews() {
        titleView = findViewById(R.id.tvTitle)
        middleLine = findViewById(R.id.tvMiddleLine)
        middleLine2 = findViewById(R.id.tvMiddleLine2)
        cancelButton = findViewById(R.id.btnCancel)
        okButton = findViewById(R.id.btnOk)
        iconView = findViewById(R.id.ivIcon)
    }

    fun setMessage(msg: CharSequence): ConfirmDialog {
        titleView.text = msg
        return this
    }


    fun setOkText(text: String): ConfirmDialog {
        okButton.text = text
        return this
    }


    fun setCancelText(text: String): ConfirmDialog {
        cancelButton.text = text
        return this
    }

    /**
     * Only the cancel button and the second divider are hidden; the OK button stays visible.
     */
    fun hideButtons(): ConfirmDialog {
        cancelButton.visibility = View.GONE
        middleLine2.visibility = View.GONE
        return this
    }

    fun setOnConfirmListener(listener: OnConfirmListener): ConfirmDialog {
        this.listener = listener
        return this
    }

    /**
     * Declared as a fun interface so a lambda can be passed to setOnConfirmListener.
     */
    fun interface OnConfirmListener {
        fun onButtonClick(index: Int)
    }
}
