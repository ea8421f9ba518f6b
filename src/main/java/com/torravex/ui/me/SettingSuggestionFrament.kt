/*
 * Feedback form that takes text plus up to four images and submits them. On submit, empty text is
 * rejected with a toast. Otherwise UploadImageAdapter.uploadImages is called with "feedback" and a
 * callback, and that callback posts the text and the adapter's imageList through
 * commonManager.submitFeedback. A success dialog closes the screen when it is dismissed, and a
 * TextWatcher keeps a live character count.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ui.common.UploadImageAdapter

@SuppressLint("ValidFragment")
class SettingSuggestionFrament : CommonFragment() {
    /**
     * These are bound in initViews, which onViewCreated calls before any of them is read; reading
     * one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var feedbackAdapter: UploadImageAdapter
    private lateinit var submitButton: Button
    private lateinit var inputEditText: EditText
    private lateinit var countView: TextView

    private fun initViews() {
        inputEditText = view!!.findViewById(R.id.etText)
        recyclerView = view!!.findViewById(R.id.recyclerView)
        submitButton = view!!.findViewById(R.id.btnOk)
        countView = view!!.findViewById(R.id.tvCount)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.me_setting_suggestion, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "意见反馈"

        initViews()
        feedbackAdapter = UploadImageAdapter(BaseActivity.currentActivity, recyclerView, false)
        feedbackAdapter.loadData()
        feedbackAdapter.maxCount = 4
        submitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only emptiness is checked, so text made only of spaces passes and is submitted.
                if (TextUtils.isEmpty(inputEditText.text)) {
                    Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show()
                } else {
                    // This Runnable is handed to uploadImages. The progress dialog and the
                    // feedback request start only when the adapter invokes it, so the dialog
                    // covers the request but not the upload step.
                    feedbackAdapter.uploadImages("feedback", object : Runnable {
                        override fun run() {
                            ProgressDialog.show(requireContext())
                            // imageList is read at the moment the request is sent, after the
                            // upload step, so it carries whatever the adapter holds then.
                            HsbApplication.instance.commonManager.submitFeedback(inputEditText.text.toString(), feedbackAdapter.imageList, object : ResultCallback {
                                override fun onResult(error: String?) {
                                    ProgressDialog.dismiss()
                                    // A non-empty error is shown as a message and the user stays
                                    // on the form to retry.
                                    if (!TextUtils.isEmpty(error)) {
                                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                                    } else {
                                        val confirmDialog = ConfirmDialog(requireContext())
                                                .setMessage("提交成功，感谢您的宝贵意见！\n我们将不断努力，做到更好~")
                                                .setOkText("确认")
                                                .hideButtons()
                                        // Because leaving the screen is tied to the dismiss
                                        // listener, the form closes whichever way the dialog is
                                        // dismissed.
                                        confirmDialog.setOnDismissListener { BaseActivity.currentActivity.handleBackPress() }
                                        confirmDialog.show()
                                    }
                                }
                            })
                        }
                    })
                }
            }
        })


        // This is set once before the watcher is attached, so any text already in the field is
        // counted; afterTextChanged then updates it on every edit. The length counts UTF-16 chars,
        // so "你好" shows 2.
        countView.setText("${inputEditText.text.length}")
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                countView.setText("${inputEditText.text.length}")
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
