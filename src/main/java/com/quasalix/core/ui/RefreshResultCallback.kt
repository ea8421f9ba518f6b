package com.quasalix.core.ui

import android.text.TextUtils
import android.widget.Toast
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2

/**
 * A ResultCallback2 that hands only a successful result to onSuccess. An error closes the
 * progress dialog the caller opened for the request and is shown as a toast on the top activity.
 */
abstract class RefreshResultCallback<T> : ResultCallback2<T>() {

    override fun handleResult(error: String?, data: T?) {
        if (TextUtils.isEmpty(error)) {
            onSuccess(data)
        } else {
            ProgressDialog.dismiss()
            Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
        }
    }

    abstract fun onSuccess(data: T?)
}
