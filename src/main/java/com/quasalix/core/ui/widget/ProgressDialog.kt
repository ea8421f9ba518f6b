/*
 * Manages one shared, centered loading dialog through the companion. Callers pair show or
 * showWithMessage with dismiss, and the companion keeps a count that rises and falls in steps of
 * delayMillis. The first show of a round posts a delayed show on the main thread, which opens the
 * dialog on BaseActivity.currentActivity instead of the context that was passed in. Dismissing the
 * dialog by any route, including loss of window focus, sets the count to zero, so the next show
 * starts a new round.
 */
package com.quasalix.core.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.quasalix.core.R
import com.quasalix.core.ui.BaseActivity

/**
 * Both constructors are private, so the companion is the only way to create the dialog.
 */
class ProgressDialog private constructor(context: Context, themeResId: Int, message: String) :
    Dialog(context, themeResId) {
    private val messageView: TextView

    private constructor(context: Context, message: String = "") :
            this(context, R.style.ProgressDialogStyle, message)

    init {
        setContentView(R.layout.widget_progrssbar)
        window!!.attributes.gravity = Gravity.CENTER
        messageView = findViewById(R.id.id_tv_loadingmsg)
        setMessage(message)
        setOnDismissListener {
            manager.pendingCount = 0
        }
    }

    fun setMessage(msg: String) {
        messageView?.apply {
            // An empty message, which is the default, hides the text view.
            if (!TextUtils.isEmpty(msg)) {
                text = msg
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    companion object manager {
        private var pendingCount = 0
        private var delayMillis = 50
        private var instance: ProgressDialog? = null

        fun show(context: Context) {
            showWithMessage(context, "请等待...")
        }

        /**
         * Each call adds delayMillis to pendingCount and dismiss takes one step off. Two shows
         * and one dismiss leave 50, so the dialog stays. Only the first call posts a show.
         */
        @Synchronized
        fun showWithMessage(context: Context, message: String) {
            if (pendingCount > 0) {
                pendingCount += delayMillis
            } else {
                pendingCount = delayMillis
                val handler = Handler(Looper.getMainLooper())
                // The show runs 50 ms later and is skipped if dismiss has already brought the
                // count to zero, so a call undone within 50 ms shows nothing.
                handler.postDelayed(Runnable {
                    Log.d("ProgressDialog", "show:$pendingCount")
                    // The message captured here is the first call's; messages from later calls in
                    // the same round are not shown.
                    if (pendingCount > 0 && BaseActivity.currentActivity != null) {
                        showDialog(BaseActivity.currentActivity, message)
                    }
                }, pendingCount.toLong())
            }
        }

        private fun showDialog(context: Context, message: String) {
            instance?.dismiss()
            instance = ProgressDialog(context)
            instance?.apply {
                setCanceledOnTouchOutside(false)
                setMessage(message)
                show()
            }
        }

        @Synchronized
        fun dismiss() {
            // An extra dismiss leaves the count at -50; the next show then finds it not above zero
            // and starts over at 50.
            pendingCount -= delayMillis
            // 然后判断数
            instance?.apply {
                if (pendingCount < 1) {
                    // Inside apply this call resolves to the dialog's own dismiss, not to the
                    // companion function.
                    dismiss()
                    instance = null
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            dismiss()
        }
    }
}
