/*
 * Shows a message above a progress bar with a percentage label, from the widget_process layout.
 * Both buttons start hidden, and setting a button's text is what makes it appear. A tap on either
 * button reports 0 for cancel or 1 for OK to the listener, then dismisses the dialog.
 */
package com.quasalix.core.ui.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.quasalix.core.R

/**
 * 自定义的对话框
 */
class ProcessDialog(context: Context) : Dialog(context, R.style.DialogStyle) {

    private lateinit var messageView: TextView
    private lateinit var middleLine: View
    private lateinit var middleLine2: View
    private lateinit var cancelButton: Button
    private lateinit var okButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView

    private var listener: OnButtonClickListener? = null

    init {
        setContentView(R.layout.widget_process)
        initViews()
        cancelButton.setOnClickListener {
            listener?.onButtonClick(0)
            dismiss()
        }
        okButton.setOnClickListener {
            listener?.onButtonClick(1)
            dismiss()
        }

        // The buttons are hidden after their click handlers are set; setCancelText and setOkText
        // make them visible again.
        cancelButton.visibility = View.GONE
        okButton.visibility = View.GONE
    }

    private fun initViews() {
        messageView = findViewById(R.id.tvTitle)
        middleLine = findViewById(R.id.tvMiddleLine)
        progressBar = findViewById(R.id.progressBar)
        progressText = findViewById(R.id.tvProgress)
        middleLine2 = findViewById(R.id.tvMiddleLine2)
        cancelButton = findViewById(R.id.btnCancel)
        okButton = findViewById(R.id.btnOk)
    }

    /**
     * Sets the bar and its label from one value, so a progress of 42 reads 42%.
     */
    fun setProgress(progress: Int) {
        progressBar.progress = progress
        progressText.text = "${progress}%"
    }

    fun setMessage(msg: CharSequence): ProcessDialog {
        messageView.text = msg
        return this
    }

    fun setCancelText(text: String): ProcessDialog {
        cancelButton.visibility = View.VISIBLE
        cancelButton.text = text
        return this
    }

    fun setOkText(text: String): ProcessDialog {
        okButton.visibility = View.VISIBLE
        okButton.text = text
        return this
    }

    fun setOnButtonClickListener(listener: OnButtonClickListener): ProcessDialog {
        this.listener = listener
        return this
    }

    /**
     * This is not a fun interface, so Kotlin callers pass an object expression rather than a
     * lambda.
     */
    interface OnButtonClickListener {
        fun onButtonClick(index: Int)
    }
}
