/*
 * Passes the cancel-reason list to a plain list consumer only when the list is non-null, and
 * ignores the string argument.
 */
package com.torravex.ui.logistics

import com.quasalix.core.util.ResultCallback2
import com.torravex.model.CancelReasonEntity

class CancelReasonCallback(private val callBack: (List<CancelReasonEntity>?) -> Unit) : ResultCallback2<List<CancelReasonEntity>>() {
    override fun handleResult(s: String?, list: List<CancelReasonEntity>?) {
        if (list != null) {
            callBack(list)
        }
    }
}
