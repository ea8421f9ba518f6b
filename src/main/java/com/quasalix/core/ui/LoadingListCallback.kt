/*
 * Adapts a list-loading result to the UI. It sets the optional LoadingLayout's state and shows any
 * message as a Toast, then hands the data to the onData hook and finally to the optional onResult
 * lambda.
 */
package com.quasalix.core.ui

import android.text.TextUtils
import android.widget.Toast
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.util.ResultCallback2

abstract class LoadingListCallback<T : List<*>>(
    private val minResultCount: Int,
    private val loadingLayout: LoadingLayout?,
    private val onResult: ((T?) -> Unit)?
) : ResultCallback2<T>() {
    constructor(minResultCount: Int, loadingLayout: LoadingLayout?) : this(
        minResultCount,
        loadingLayout,
        null
    )

    constructor(loadingLayout: LoadingLayout) : this(0, loadingLayout, null)

    /**
     * A non-empty s is treated as an error message. onData then gets null, but onResult still
     * receives list.
     */
    override fun handleResult(s: String?, list: T?) {
        if(!TextUtils.isEmpty(s)) {
            if (loadingLayout != null) {
                loadingLayout.result = LoadingLayout.LoadingResult.Error
            }
            Toast.makeText(BaseActivity.currentActivity, s, Toast.LENGTH_SHORT).show()
            onData(null)
        } else {
            // 加载结果显示
            if (loadingLayout != null) {
                // With minResultCount 0, a null or empty list gives None. Any value of 1 or more
                // forces Success even for an empty list.
                if ((list != null && list.size >= 1) || minResultCount >= 1) {
                    loadingLayout.result = LoadingLayout.LoadingResult.Success
                } else {
                    loadingLayout.result = LoadingLayout.LoadingResult.None
                }
            }
            onData(list)
        }
        onResult?.invoke(list)
    }

    open fun onData(list: T?) {}
}
